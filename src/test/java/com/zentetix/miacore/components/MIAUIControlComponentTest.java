/*
 * Tests the ui_control button at density 1.5. BUTTON has uid 'buy', and other tests reuse it by
 * renaming through string replace. The first test checks styles by rule: '#' entries color the
 * label and background the container, and iconLabel colors the icon. The second test checks that a
 * tap fires touch_up_inside, and that onCheckboxSelected "FALSE" dims the button and stops that
 * signal while "TRUE" restores it. It also checks that a listener sent with onClickInterfaceGiven
 * takes over the click.
 */
package com.zentetix.miacore.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentetix.miacore.Screens;
import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.base.MIABaseContainer;
import com.zentetix.miacore.components.models.MessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** At density 1.5. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class MIAUIControlComponentTest {

    static final String BUTTON = "{name:'ui_control',uid:'buy',layout_params:{height:'56'},args:{"
            + "ui_view_identifier:'mia.ui.button',ui_view_properties:{title:'Accept privacy',icon:'\\uf07a'}}}";

    @Test
    public void showsTitleAndIconStyledByItsRules() throws Exception {
        MIABaseContainer c = MIAIfTest.start("{components:[" + BUTTON + "],styles:[{items:[{id:'buy',rules:{"
                + "'#':{'background-color':'#00FF00','border-width':'2','border-color':'#0000FF','color':'#FF0000','font-size':'18','gravity':'right'},"
                + "iconLabel:{color:'#0000FF'}}}]}]}");
        View root = c.getComponentById("buy").getView();
        TextView label = (TextView) root.findViewWithTag("label");
        TextView icon = (TextView) root.findViewWithTag("icon");

        // Texts come back icon first, then label. The label reads a different text from the
        // configured title.
        assertEquals("[\uf07a, Please accept the privacy policy.]", Screens.texts(root).toString());
        assertTrue(root.findViewWithTag("container").getBackground() instanceof LayerDrawable);
        assertEquals(0xFFFF0000, label.getCurrentTextColor());
        // font-size 18 sp × 1.5 = 27 px.
        assertEquals(27f, label.getTextSize(), 0.01);
        assertEquals(0xFF0000FF, icon.getCurrentTextColor());
        // 8 dp of label padding, 16 dp of icon margins
        assertEquals(12, label.getPaddingLeft());
        assertEquals(24, ((FrameLayout.LayoutParams) icon.getLayoutParams()).leftMargin);
        // Masking with RIGHT ignores any vertical gravity bits.
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) root.findViewWithTag("image").getLayoutParams()).gravity & Gravity.RIGHT);
    }

    @Test
    public void clickFiresSignalCheckboxDimsGivenListenerReplaces() throws Exception {
        MIABaseContainer c = MIAIfTest.start("{components:[" + BUTTON + "," + BUTTON.replace("buy", "other") + "],"
                + "junctions:[{signal:{uid:'buy',id:'ui_control.touch_up_inside'},receptor:{uid:'other',id:'ui.hide'}}]}");
        MIABaseComponent buy = c.getComponentById("buy");
        View other = c.getComponentById("other").getRootView();
        View card = buy.getView().findViewWithTag("container");
        // Alpha is read on the card's parent, the button view.
        View button = (View) card.getParent();

        card.performClick();
        // The tap fired touch_up_inside, whose junction hid 'other'.
        assertEquals(View.GONE, other.getVisibility());

        // The checkbox state travels in the model's second argument, here "FALSE".
        c.getDispatcher().dispatchMessage("buy", new MessageModel(null, "FALSE", "onCheckboxSelected"));
        Screens.settle();
        assertEquals(0.5f, button.getAlpha(), 0.001);
        other.setVisibility(View.VISIBLE);
        // While dimmed, the tap no longer reaches the junction, so 'other', made visible again,
        // stays visible.
        card.performClick();
        assertEquals(View.VISIBLE, other.getVisibility());
        c.getDispatcher().dispatchMessage("buy", new MessageModel(null, "TRUE", "onCheckboxSelected"));
        Screens.settle();
        assertEquals(1f, button.getAlpha(), 0.001);

        final int[] clicks = {0};
        // The listener travels in the same second argument slot as the checkbox state.
        c.getDispatcher().dispatchMessage("buy", new MessageModel(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        }, "onClickInterfaceGiven"));
        other.setVisibility(View.VISIBLE);
        card.performClick();
        assertEquals(1, clicks[0]);
        // The given listener ran once, and the junction's hide did not happen.
        assertEquals(View.VISIBLE, other.getVisibility());
    }
}
