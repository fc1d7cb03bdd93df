/*
 * show starts a screen and returns its base container. place reads the tag of a component root's
 * parent, which names the container the component was put in. The tests also follow a button → If
 * → hide chain, in which the hidden component's share of height goes to the one left.
 */
package com.zentetix.miacore.components.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.zentetix.miacore.R;
import com.zentetix.miacore.Screens;
import com.zentetix.miacore.core.ComponentContainer;
import com.zentetix.miacore.core.NavigationFactory;
import com.zentetix.miacore.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Screens built from a configuration: placement, weights, visibility, styles and junctions.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenCompositionTest {

    private static MIABaseContainer show(Intent intent) {
        ComponentContainer activity = Screens.start(intent).get();
        return (MIABaseContainer) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static MIABaseContainer show(String config) throws Exception {
        return show(Screens.screen("t", new JSONObject(config)));
    }

    private static View root(MIABaseContainer screen, String uid) {
        return screen.getComponentById(uid).getRootView();
    }

    private static String place(MIABaseContainer screen, String uid) {
        return (String) ((View) root(screen, uid).getParent()).getTag();
    }

    @Test
    public void placesComponentsAndSizesThemByWeight() throws Exception {
        MIABaseContainer screen = show("{components:["
                + "{name:separator, uid:top, layout_params:{placement:sticky_top, height:40}},"
                + "{name:separator, uid:bottom, layout_params:{placement:sticky_bottom, height:30}},"
                + "{name:separator, uid:a, layout_params:{weight:1}},"
                + "{name:separator, uid:b, layout_params:{weight:2, margin_top:10}}]}");

        assertEquals("stickedTopContainer", place(screen, "top"));
        assertEquals("stickedBottomContainer", place(screen, "bottom"));
        assertEquals("linearContainer", place(screen, "a"));
        // A sticky height of 40 dp is scaled by density and truncated to int.
        assertEquals((int) (40 * density(screen)), root(screen, "top").getHeight());
        // weightDelta = (measured height - margins) / sum of weights
        float delta = (screen.getHeight() - 10 * density(screen)) / 3;
        assertTrue(delta > 0);
        assertEquals((int) delta, root(screen, "a").getHeight());
        assertEquals((int) (delta * 2), root(screen, "b").getHeight());
    }

    @Test
    public void junctionsCarrySignalsAndAHiddenShareGoesToTheOthers() throws Exception {
        MIABaseContainer screen = show("{components:["
                + "{name:ui_control, uid:go, layout_params:{placement:sticky_top, height:40},"
                + " args:{ui_view_identifier:'mia.ui.button', ui_view_properties:{title:Go}}},"
                + "{name:if, uid:check, args:{condition:equal, lhs:1, rhs:1}},"
                + "{name:separator, uid:a, layout_params:{weight:1}},"
                + "{name:separator, uid:b, layout_params:{weight:2}}],"
                + "junctions:["
                + "{signal:{uid:go, id:'ui_control.touch_up_inside'}, receptor:{uid:check, id:'if.eval'}},"
                + "{signal:{uid:check, id:'if.then'}, receptor:{uid:a, id:'ui.hide'}},"
                + "{signal:{uid:check, id:'if.else'}, receptor:{uid:b, id:'ui.hide'}}]}");
        // a has weight 1 of the 3 and no margin, so its height is a third of the screen's.
        assertEquals((int) (screen.getHeight() / 3), root(screen, "a").getHeight());

        // The tap fires touch_up_inside into if.eval. lhs and rhs are both 1, so the comparison is
        // equal and the then branch hides a.
        root(screen, "go").findViewWithTag("container").performClick();
        Screens.settle();

        assertEquals(View.GONE, root(screen, "a").getVisibility());
        assertEquals(View.VISIBLE, root(screen, "b").getVisibility());
        // With a gone, b's weight is the only one left, so b takes the whole height.
        assertEquals((int) screen.getHeight(), root(screen, "b").getHeight());
    }

    @Test
    public void styleRuleReachesTheViewByTag() throws Exception {
        MIABaseContainer screen = show("{components:[{name:data_sender, uid:send}],"
                + "styles:[{items:[{id:send, rules:{button:{color:'#FF0000'}}}]}]}");
        Button button = (Button) root(screen, "send").findViewWithTag("button");
        // The rule key "button" reaches the view tagged "button" inside the send component.
        assertEquals(Color.RED, button.getCurrentTextColor());
    }

    @Test
    public void productDetailGalleryShowsTheImagesOfItsContext() throws Exception {
        Intent intent = NavigationFactory.getInstance().getIntentByInstance(Screens.app(), "product_detail");
        // copyBundleValue stores the JSON in the intent under context_args, which the screen uses
        // as its context.
        Utils.copyBundleValue("context_args", new JSONObject().put("name", "Boot")
                .put("images", new org.json.JSONArray().put("https://x.example/1.jpg").put("https://x.example/2.jpg")), intent);
        MIABaseContainer screen = show(intent);
        // The "1/2" indicator shows the gallery took both images from the context.
        assertTrue(Screens.texts(root(screen, "gallery")).contains("1/2"));
    }

    private static float density(MIABaseContainer screen) {
        return screen.getResources().getDisplayMetrics().density;
    }
}
