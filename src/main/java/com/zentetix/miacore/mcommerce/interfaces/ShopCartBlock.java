package com.zentetix.miacore.mcommerce.interfaces;

import com.zentetix.miacore.mcommerce.MIAShopCart;

/**
 * Answer of a cart request, called on the main thread. On failure cart is null and error holds
 * the server's "error" object when it sent one.
 */
public interface ShopCartBlock {
    void onCallback(MIAShopCart cart, Object error, boolean success);
}
