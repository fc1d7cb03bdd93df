/*
 * Applies style JSON with MIAStyler.bindStyle and reads back the effects at density 3. COMMON
 * holds shared entries for color, font size, padding, margin and border. Each test styles one view
 * type and checks how it handles color, size, margin, radius and border. A text view and a card
 * view with a border get a layer background, while a plain layout gets a gradient with its radius
 * in px.
 */
package com.zentetix.miacore.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** At density 3: dp and sp values come out three times larger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class MIAStylerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static final String COMMON = "'color':'#FF0000','font-size':'20','padding-left':'4','margin-top':'10',"
            + "'border-radius':'8','border-width':'2','border-color':'#0000FF'";

    /**
     * The view is attached before styling, so margins land in the parent's LayoutParams subclass,
     * and the parent type picks the cast in each test.
     */
    private <V extends android.view.View> V styled(ViewGroup parent, V view, String style) throws Exception {
        parent.addView(view);
        MIAStyler.bindStyle(context, view, new JSONObject("{" + style + "}"));
        return view;
    }

    @Test
    public void textView() throws Exception {
        TextView text = styled(new FrameLayout(context), new TextView(context), COMMON + ",'text-decoration':'underlined'");
        assertEquals(0xFFFF0000, text.getCurrentTextColor());
        // font-size 20 sp × 3 = 60 px; below, padding 4 × 3 = 12 and margin 10 × 3 = 30.
        assertEquals(60f, text.getTextSize(), 0.01);
        assertEquals(12, text.getPaddingLeft());
        assertEquals(30, ((FrameLayout.LayoutParams) text.getLayoutParams()).topMargin);
        // A border-width with a border-color makes the background a layer drawable.
        assertTrue(text.getBackground() instanceof LayerDrawable);
        // Masking to the two flags ignores any other paint flags and checks that both underline
        // and anti-alias are set.
        assertEquals(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG,
                text.getPaintFlags() & (Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
    }

    @Test
    public void cardView() throws Exception {
        CardView card = styled(new LinearLayout(context), new CardView(context), "'background-color':'#00FF00'," + COMMON);
        assertEquals(0xFF00FF00, card.getCardBackgroundColor().getDefaultColor());
        // On a card the radius of 8 is scaled: 8 × 3 = 24 px.
        assertEquals(24f, card.getRadius(), 0.01);
        assertEquals(30, ((LinearLayout.LayoutParams) card.getLayoutParams()).topMargin);
        assertTrue(card.getBackground() instanceof LayerDrawable);

        // The named radius half_width still gives a bordered layer background.
        CardView pill = styled(new LinearLayout(context), new CardView(context), "'border-radius':'half_width','border-width':'2'");
        assertEquals(2997f, pill.getRadius(), 0.01);
        assertTrue(pill.getBackground() instanceof LayerDrawable);
    }

    @Test
    public void linearLayout() throws Exception {
        LinearLayout box = styled(new RelativeLayout(context), new LinearLayout(context), COMMON);
        // a plain layout gets the radius as given, in px, and no border
        assertEquals(8f, ((GradientDrawable) box.getBackground()).getCornerRadius(), 0.01);
        assertEquals(12, box.getPaddingLeft());
        assertEquals(30, ((RelativeLayout.LayoutParams) box.getLayoutParams()).topMargin);
    }
}
