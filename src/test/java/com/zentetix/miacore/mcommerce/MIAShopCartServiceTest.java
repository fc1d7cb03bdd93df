package com.zentetix.miacore.mcommerce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zentetix.miacore.Screens;
import com.zentetix.miacore.mcommerce.interfaces.ShopDataBlock;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

// The shop is not started here: its name leads where nothing listens.
@RunWith(RobolectricTestRunner.class)
public class MIAShopCartServiceTest {

    @Test
    public void addWhenTheShopIsUnreachableFailsWithAMessageAndKeepsTheCart() throws Exception {
        MIAShopChannel channel = new MIAShopChannel("offline");
        MIAShopCart cart = new MIAShopCart(new JSONObject("{id: c, session_id: s, count: 2}"));
        channel.setCart(cart);
        final Object[] answer = new Object[3];
        MIAShopCartService.getService().addItem(new JSONObject().put("uniqueid", "GS-1001"), channel, null, 1, new ShopDataBlock() {
            public void onCallback(Object data, boolean success, MIAShopItem item, MIAShopCart cart) {
                answer[0] = data;
                answer[1] = success;
                answer[2] = cart;
            }
        });
        Screens.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[1] != null;
            }
        });
        assertArrayEquals(new Object[]{false, cart, cart}, new Object[]{answer[1], answer[2], channel.getCart()});
        // the cart panel shows this message
        assertEquals("Shop not reachable", ((Map) ((JSONObject) answer[0]).get("error")).get("message"));
    }
}
