package com.zentetix.miacore.mcommerce;

import org.json.JSONObject;

/**
 * A cart line as the shop answers it: {"uniqueid", "size", "qty"}.
 */
public class MIAShopItem {

    private final String uniqueId;
    private final String size;
    private final int qty;

    public MIAShopItem(JSONObject item){
        uniqueId = item.optString("uniqueid");
        size = item.optString("size");
        qty = item.optInt("qty");
    }

    public String getUniqueId(){
        return uniqueId;
    }

    public String getSize(){
        return size;
    }

    public int getQty(){
        return qty;
    }
}
