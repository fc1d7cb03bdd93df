package com.zentetix.miacore.mcommerce;

import org.json.JSONObject;

/**
 * A cart as the shop answers it: {"id", "session_id", "count"}. count is the number of pieces.
 */
public class MIAShopCart {

    private final CartId cartId;
    private final int count;

    public MIAShopCart(JSONObject cart){
        cartId = new CartId(cart.optString("id"), cart.optString("session_id"));
        count = cart.optInt("count");
    }

    public CartId getCartId(){
        return cartId;
    }

    public int getCount(){
        return count;
    }

    /**
     * The cart's id and the session id that must be sent with it.
     */
    public static class CartId {

        private final String id;
        private final String sessionID;

        public CartId(String id, String sessionID){
            this.id = id;
            this.sessionID = sessionID;
        }

        public String getId(){
            return id;
        }

        public String getSessionID(){
            return sessionID;
        }
    }
}
