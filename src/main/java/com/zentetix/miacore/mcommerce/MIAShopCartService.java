/*
 * Talks to the shop's cart API and keeps the cart of each channel. Callers take the one instance
 * from getService, create a channel by id, then create or reload its cart; addItem needs a channel
 * that already has a cart. Each call goes through request, which fetches on a worker task and
 * hands the raw body to an Answer; answerCart and addItem parse it, apply isSuccess, store any
 * returned cart on the channel and call the caller's block. Cart-updated listeners are notified
 * only when callOnCartUpdatedListeners is called.
 */
package com.zentetix.miacore.mcommerce;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.miacore.core.HttpBackgroundThread;
import com.zentetix.miacore.core.JSONParser;
import com.zentetix.miacore.core.ResponseObject;
import com.zentetix.miacore.mcommerce.interfaces.ShopCartBlock;
import com.zentetix.miacore.mcommerce.interfaces.ShopDataBlock;
import com.zentetix.miacore.utils.JSONUtils;
import com.zentetix.miacore.utils.TaskBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carts on the shop API, one per channel. Every request runs on a worker thread and its block is
 * called on the main thread.
 */
public class MIAShopCartService {

    /**
     * Both endpoints take a JSON POST body; the carts one is also read by GET with id and
     * session_id in the query.
     */
    private static final String CARTS_URL = "https://api.shopbuilder.example/v2/carts.php";
    private static final String CART_ITEMS_URL = "https://api.shopbuilder.example/v2/cart_items.php";

    /**
     * Made on the first getService call; the class lock stops two threads from making two
     * instances.
     */
    private static MIAShopCartService service;

    /**
     * Keyed by channel id and touched only in the synchronized methods below;
     * createNewChannelWithId replaces any channel already under that id.
     */
    private final HashMap<String, MIAShopChannel> channels = new HashMap<>();
    private final ArrayList<OnCartUpdatedListener> listeners = new ArrayList<>();

    public static synchronized MIAShopCartService getService(){
        if(service == null){
            service = new MIAShopCartService();
        }
        return service;
    }

    public synchronized MIAShopChannel getChannelWithId(String id){
        return channels.get(id);
    }

    public synchronized void createNewChannelWithId(String id){
        channels.put(id, new MIAShopChannel(id));
    }

    /**
     * Posts cartData to the shop; the cart it answers becomes the channel's cart.
     */
    public void createNewCartForChannel(final MIAShopChannel channel, JSONObject cartData, final ShopCartBlock block){
        request(CARTS_URL, cartData.toString(), new Answer() {
            @Override
            public void onAnswer(String body) {
                answerCart(channel, body, block);
            }
        });
    }

    /**
     * Reloads the channel's cart from the shop.
     */
    public void updateCartForChannel(final MIAShopChannel channel, final ShopCartBlock block){
        // With no cart there is nothing to reload, so the block gets (null, null, false), posted
        // rather than called directly so it runs after this method returns, on the main thread.
        MIAShopCart cart = channel.getCart();
        if(cart == null){
            onMain(new Runnable() {
                @Override
                public void run() {
                    block.onCallback(null, null, false);
                }
            });
            return;
        }
        // Example: cart id 42 with session s1 gives carts.php?id=42&session_id=s1; the null post
        // data makes request use GET.
        request(CARTS_URL + "?id=" + cart.getCartId().getId() + "&session_id=" + cart.getCartId().getSessionID(), null, new Answer() {
            @Override
            public void onAnswer(String body) {
                answerCart(channel, body, block);
            }
        });
    }

    /**
     * Adds qty pieces of the product (in args "size" when given) to the channel's cart. Without a
     * channel or cart the block gets no data, so the caller can create the cart and try again.
     */
    public void addItem(JSONObject product, final MIAShopChannel channel, JSONObject args, int qty, final ShopDataBlock block){
        // A missing channel or cart yields (null, false, null, null) on the main thread and sends
        // no request.
        if(channel == null || channel.getCart() == null){
            onMain(new Runnable() {
                @Override
                public void run() {
                    block.onCallback(null, false, null, null);
                }
            });
            return;
        }
        // Body fields: cart_id, session_id, uniqueid, size and qty; uniqueid is empty for a null
        // product, and size is sent only when args has it.
        JSONObject itemData = new JSONObject();
        try{
            itemData.put("cart_id", channel.getCart().getCartId().getId());
            itemData.put("session_id", channel.getCart().getCartId().getSessionID());
            itemData.put("uniqueid", product != null ? product.optString("uniqueid") : "");
            if(args != null && args.has("size")){
                itemData.put("size", args.optString("size"));
            }
            itemData.put("qty", qty);
        }catch(JSONException je){
            je.printStackTrace();
        }
        request(CART_ITEMS_URL, itemData.toString(), new Answer() {
            @Override
            public void onAnswer(String body) {
                JSONObject data = null;
                try{
                    // If reading the body through JSONParser throws, data stays null and the
                    // fallback error below is used.
                    data = JSONUtils.HashMapToJSONObject((HashMap<String, Object>) JSONParser.getInstance().parse(body, HashMap.class));
                }catch(Exception e){
                    e.printStackTrace();
                }
                if(data == null){
                    // unreachable shop: answered like a refusal, with a message to show
                    LinkedTreeMap<String, Object> error = new LinkedTreeMap<>();
                    error.put("message", "Shop not reachable");
                    data = new JSONObject();
                    try{
                        data.put("error", error);
                    }catch(JSONException je){
                        je.printStackTrace();
                    }
                }
                // Success is judged on a second org.json parse of the same body, not on data; a
                // null or malformed body fails, so the caller gets the fallback error with success
                // false.
                JSONObject json = parse(body);
                if(isSuccess(json)){
                    // A cart in the answer replaces the channel's cart; without one the old cart
                    // stays and is what the block receives.
                    if(json.optJSONObject("cart") != null){
                        channel.setCart(new MIAShopCart(json.optJSONObject("cart")));
                    }
                    MIAShopItem item = json.optJSONObject("item") != null ? new MIAShopItem(json.optJSONObject("item")) : null;
                    block.onCallback(data, true, item, channel.getCart());
                }else{
                    block.onCallback(data, false, null, channel.getCart());
                }
            }
        });
    }

    public void addOnCartUpdatedListener(OnCartUpdatedListener listener){
        listeners.add(listener);
    }

    public void callOnCartUpdatedListeners(int count){
        // Iterates a copy, so a listener may add listeners while being notified without a
        // ConcurrentModificationException.
        for(OnCartUpdatedListener listener : new ArrayList<>(listeners)){
            listener.onCartUpdated(count);
        }
    }

    /**
     * Told the number of pieces in the cart after each refresh.
     */
    public interface OnCartUpdatedListener {
        void onCartUpdated(int count);
    }


    private void answerCart(MIAShopChannel channel, String body, ShopCartBlock block){
        JSONObject json = parse(body);
        // Success also needs a cart object: {"code":"200","cart":{...}} stores the new cart and
        // passes it with true, while {"error":"x"} passes (null, "x", false) and leaves the
        // channel's cart as it was.
        if(isSuccess(json) && json.optJSONObject("cart") != null){
            MIAShopCart cart = new MIAShopCart(json.optJSONObject("cart"));
            channel.setCart(cart);
            block.onCallback(cart, null, true);
        }else{
            // The error value is null when the body did not parse or succeeded without a cart.
            block.onCallback(null, json != null ? json.opt("error") : null, false);
        }
    }

    /**
     * The shop's rule: an answer is good when it has no "error" and its "code", if any, is "200".
     */
    private static boolean isSuccess(JSONObject json){
        // Examples: {} and {"code":"200"} pass; optString turns a numeric code 200 into "200", so
        // that passes too; {"code":"404"} or any error key fails.
        return json != null && !json.has("error") && (!json.has("code") || json.optString("code").equals("200"));
    }

    private static JSONObject parse(String body){
        try{
            // A null body from a failed request, or one that is not a JSON object, gives null,
            // which both callers treat as failure.
            return body != null ? new JSONObject(body) : null;
        }catch(JSONException je){
            return null;
        }
    }

    private static void onMain(Runnable runnable){
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private interface Answer {
        void onAnswer(String body);
    }

    /**
     * GETs url, or POSTs postData to it when given, on a worker thread; then hands the body (null
     * when the request failed) to answer on the main thread.
     */
    private static void request(final String url, final String postData, final Answer answer){
        // A one-element array lets the download listener inside the work operation hand the body
        // to the post operation; it stays null when the JSON callback never runs, as onError keeps
        // nothing.
        final String[] body = new String[1];
        new TaskBuilder()
                .addWorkOperation(new TaskBuilder.WorkOperation() {
                    @Override
                    public void doWork() {
                        HttpBackgroundThread http = new HttpBackgroundThread(null, url, new HttpBackgroundThread.OnDownloadListener() {
                            @Override
                            public void onJSONDownloadListener(ResponseObject responseObject, Class<?> caller, String url, String tag) {
                                body[0] = responseObject.getString();
                            }

                            @Override
                            public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> caller, String url, String key) {

                            }

                            @Override
                            public void onError(ResponseObject responseObject, Class<?> caller, String url) {

                            }
                        });
                        http.setShowDialog(false);
                        if(postData != null){
                            http.setReq_mode("POST");
                            http.setPostData(postData);
                        }else{
                            http.setReq_mode("GET");
                        }
                        http.run();
                    }
                })
                .addPostOperation(new TaskBuilder.PostOperation() {
                    @Override
                    public void doWork() {
                        answer.onAnswer(body[0]);
                    }
                })
                .build().run();
    }
}
