/*
 * Tests the add-to-cart panel against the shared shop rule. open builds a product screen whose
 * only component is a Buy button with the add_to_cart action, passes the product's uniqueid in
 * context_args, keeps the controller in screen and taps the button; tapBuy then waits until the
 * CartFragment in cart_panel_container reports opened, so tapBuy can run only after open has set
 * screen. Products, sizes, stock and cart refusals come from the shop's data, and the cart itself
 * is read back from the "testChannel" channel and the stored cart session id.
 */
package com.zentetix.miacore.mcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zentetix.miacore.R;
import com.zentetix.miacore.Screens;
import com.zentetix.miacore.core.ComponentContainer;
import com.zentetix.miacore.core.IPConstants;
import com.zentetix.miacore.mcommerce.controller.MIACartChoiceListActivity;
import com.zentetix.miacore.objectstore.ObjectStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {

    @ClassRule
    public static final Screens.Shop shop = new Screens.Shop();

    /**
     * Controller of the product screen last opened by open, reused by tapBuy and by the tests'
     * back presses.
     */
    private ActivityController<ComponentContainer> screen;

    /** Starts a product screen for the product row and taps its add_to_cart button. */
    private CartFragment open(String uniqueid) throws Exception {
        // The button's title "Buy" is the text click searches for.
        JSONObject button = new JSONObject("{\"name\":\"ui_control\",\"uid\":\"buy\",\"args\":{\"ui_view_identifier\":"
                + "\"mia.ui.button\",\"ui_view_properties\":{\"title\":\"Buy\",\"action\":\"add_to_cart\"}}}");
        JSONObject config = new JSONObject().put("components", new JSONArray().put(button));
        Intent intent = Screens.screen("cart_" + uniqueid, config);
        // uniqueid selects the product the panel loads.
        intent.putExtra("context_args", new JSONObject().put("uniqueid", uniqueid).put("name", "row").toString());
        screen = Screens.start(intent);
        return tapBuy();
    }

    private CartFragment tapBuy() throws Exception {
        click(screen.get().getWindow().getDecorView(), "Buy");
        // Each poll advances the main looper by a second, so the panel's opening animation can
        // finish.
        final CartFragment panel = (CartFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.cart_panel_container);
        Screens.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                animate();
                return panel.isOpened();
            }
        });
        return panel;
    }

    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.settle();
    }

    /** Clicks the view showing text, or the ancestor that takes its clicks. */
    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Takes the first view whose text matches, then climbs to the nearest ancestor with a
        // click listener, since a label is often inside the view that handles the tap.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Screens.settle();
    }

    private static String text(CartFragment panel, int id) {
        return ((TextView) panel.getView().findViewById(id)).getText().toString();
    }

    private static void tap(CartFragment panel, int id, int times) {
        for (int i = 0; i < times; i++) {
            panel.getView().findViewById(id).performClick();
        }
    }

    @Test
    public void buttonOpensPanelForScreenProductAndBackClosesIt() throws Exception {
        // GS-1001 opens on size 40 with a quantity of 1, and shows its colour and stock rows.
        CartFragment panel = open("GS-1001");
        View header = panel.getView().findViewById(R.id.optionsCartHeaderId);
        assertEquals("Runner Blu", ((TextView) header.findViewWithTag("title")).getText().toString());
        assertEquals("89.00 EUR", ((TextView) header.findViewWithTag("price")).getText().toString());
        assertEquals("40", text(panel, R.id.size_label_val));
        assertEquals("1", text(panel, R.id.stock_label_val));
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.color_container).getVisibility());
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.stock_container).getVisibility());

        // Back closes the open panel instead of finishing the screen.
        screen.get().onBackPressed();
        animate();
        assertTrue(panel.isClosed());
        assertFalse(screen.get().isFinishing());

        // a second tap loads the product into the same panel; without the colour setting no colour row
        IPConstants.app_settings.put("app_std_add_selected_color_cart_option", "NO");
        assertSame(panel, tapBuy());
        assertEquals(View.GONE, panel.getView().findViewById(R.id.color_container).getVisibility());
        assertEquals(View.GONE, panel.getView().findViewById(R.id.separator2).getVisibility());
        // With the panel closed the second back finishes the screen.
        screen.get().onBackPressed();
        animate();
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void quantityStaysBetweenOneAndTheSizeStock() throws Exception {
        CartFragment panel = open("GS-1001");
        // Four taps from 1 stop at 3, the stock of size 40; four taps down stop at 1.
        tap(panel, R.id.stock_label_plus, 4);
        assertEquals("3", text(panel, R.id.stock_label_val));
        tap(panel, R.id.stock_label_minus, 4);
        assertEquals("1", text(panel, R.id.stock_label_val));
    }

    @Test
    public void sizeChosenInListIsShownOnResumeWithItsStock() throws Exception {
        CartFragment panel = open("GS-1003");
        assertEquals("S", text(panel, R.id.size_label_val));
        panel.getView().findViewById(R.id.size_container).performClick();
        // Tapping the size row starts the choice list; the screen is paused while the list runs
        // and resumed after, as when returning from another activity.
        Intent chooser = shadowOf(screen.get()).getNextStartedActivity();
        screen.pause();
        MIACartChoiceListActivity list = Screens.start(MIACartChoiceListActivity.class, chooser).get();
        click(list.getWindow().getDecorView(), "L");
        assertTrue(list.isFinishing());
        screen.resume();
        assertEquals("L", text(panel, R.id.size_label_val));
        // Three taps from 1 reach only 3, so size L's stock caps the quantity at 3.
        tap(panel, R.id.stock_label_plus, 3);
        assertEquals("3", text(panel, R.id.stock_label_val));
    }

    @Test
    public void addToCartCreatesOneCartAddsItemsAndShowsRefusal() throws Exception {
        final CartFragment panel = open("GS-1001");
        final ObjectStore store = new ObjectStore(Screens.app());
        // The first add closes the panel, creates a cart and stores its session id under
        // cart_session_id.
        panel.getView().findViewById(R.id.add_to_cart_button).performClick();
        Screens.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                animate();
                return panel.isClosed();
            }
        });
        String session = store.get("cart_session_id", String.class);
        final MIAShopChannel channel = MIAShopCartService.getService().getChannelWithId("testChannel");
        MIAShopCart cart = channel.getCart();
        assertEquals(session, cart.getCartId().getSessionID());
        assertEquals(1, cart.getCount());

        // A second add reuses the same cart id and stored session, raising the count to 2.
        tapBuy();
        panel.getView().findViewById(R.id.add_to_cart_button).performClick();
        Screens.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return channel.getCart().getCount() == 2;
            }
        });
        assertEquals(cart.getCartId().getId(), channel.getCart().getCartId().getId());
        assertEquals(session, store.get("cart_session_id", String.class));

        // two of size 40 are in the cart and its stock is 3
        tapBuy();
        // With two of size 40 in the cart and a stock of 3, asking for 2 more is refused with a
        // dialog, and the count stays 2.
        tap(panel, R.id.stock_label_plus, 1);
        panel.getView().findViewById(R.id.add_to_cart_button).performClick();
        Screens.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Only 1 left in size 40.", shadowOf(dialog).getMessage().toString());
        assertEquals(2, channel.getCart().getCount());
    }
}
