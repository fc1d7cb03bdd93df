package com.zentetix.miacore.utils;

import static com.zentetix.miacore.utils.ComponentUtils.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.zentetix.miacore.Screens;
import com.zentetix.miacore.components.ComponentMapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// At density 2, so dp and px differ.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ComponentUtilsTest {

    private static JSONObject params(String json) throws Exception {
        return new JSONObject("{layout_params:" + json + "}");
    }

    @Test
    public void sizesAreDpOrLayoutWordsWithTheirDefaults() throws Exception {
        Context c = Screens.app();
        JSONObject none = new JSONObject(), words = params("{width:wrap_content, height:match_parent}"),
                dp = params("{width:'100', height:20.5, weight:'2', margin_left:1, margin_bottom:'4'}");
        assertEquals("-1.0 -2.0 0.0", getWidth(c, none) + " " + getHeight(c, none) + " " + getWeight(none));
        assertEquals("-2.0 -1.0", getWidth(c, words) + " " + getHeight(c, words));
        assertEquals("200.0 41.0 2.0 2.0 8.0", getWidth(c, dp) + " " + getHeight(c, dp) + " " + getWeight(dp)
                + " " + getMarginLeft(c, dp) + " " + getMarginBottom(c, dp));
    }

    @Test
    public void visibilityAndAlignWords() throws Exception {
        assertEquals(View.GONE, getVisibility(params("{visibility:gone}")));
        assertEquals(View.INVISIBLE, getVisibility(params("{visibility:invisible}")));
        assertEquals(-1, getAlign(new JSONObject()));
        assertEquals(Gravity.CENTER, getAlign(params("{align:center}")));
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, getAlign(params("{align:'center_horizontal|bottom'}")));
    }

    @Test
    public void mapperGoesDepthFirstGivingDottedUidsToThoseWithout() throws Exception {
        final StringBuilder found = new StringBuilder();
        ComponentMapper.getInstance().mapComponentWrapper(new JSONObject("{components:[{name:a, components:"
                + "[{name:b, components:[{name:c}]}, {name:d, uid:own}]}, {name:e}]}"), new ComponentMapper.MapperCallbacks() {
            @Override
            public void onComponentFound(JSONObject component, int depth, String uid) {
                found.append(component.optString("name")).append(depth).append(uid).append(' ');
            }
        });
        assertEquals("a01 b11.1 c21.1.1 d1own e02 ", found.toString());
    }
}
