package com.zentetix.miacore.mcommerce;

/**
 * A named cart slot of MIAShopCartService. It holds the channel's cart once one is created.
 */
public class MIAShopChannel {

    private final String id;
    private MIAShopCart cart;

    public MIAShopChannel(String id){
        this.id = id;
    }

    public String getId(){
        return id;
    }

    public MIAShopCart getCart(){
        return cart;
    }

    void setCart(MIAShopCart cart){
        this.cart = cart;
    }
}
