package com.zentetix.miacore.mcommerce.interfaces;

import com.zentetix.miacore.mcommerce.MIAShopCart;
import com.zentetix.miacore.mcommerce.MIAShopItem;

/**
 * Answer of an item request, called on the main thread. data is the server's answer as a
 * JSONObject whose nested objects are parsed maps (an "error" map with a "message" on failure).
 */
public interface ShopDataBlock {
    void onCallback(Object data, boolean success, MIAShopItem item, MIAShopCart cart);
}
