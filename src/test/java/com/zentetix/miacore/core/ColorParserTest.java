/*
 * Checks how ColorParser reads hex colour strings and that MIAStyler paints black when a
 * background colour cannot be parsed.
 */
package com.zentetix.miacore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.zentetix.miacore.components.MIAStyler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorParserTest {

    /** Hex with or without '#', 6 or 8 digits; junk throws, and MIAStyler's background turns it into black. */
    @Test
    public void hexFormsAndJunk() throws Exception {
        // Six digits get full alpha, with or without '#': "eeeeee" gives 0xFFEEEEEE.
        assertEquals(0xFFEEEEEE, ColorParser.parseColor("eeeeee"));
        assertEquals(0xFFEEEEEE, ColorParser.parseColor("#EEEEEE"));
        // Eight digits keep their own alpha, here 0x80.
        assertEquals(0x80112233, ColorParser.parseColor("80112233"));
        // Five digits, non-hex digits and a word each must throw IllegalArgumentException; fail is
        // reached only when none is thrown.
        for (String junk : new String[]{"eeeee", "#zzzzzz", "nocolour"}) {
            try {
                ColorParser.parseColor(junk);
                fail(junk);
            } catch (IllegalArgumentException expected) {
            }
        }
        View view = new View(RuntimeEnvironment.getApplication());
        // org.json accepts the single-quoted JSON.
        MIAStyler.bindStyle(view.getContext(), view, new JSONObject("{'background-color':'junk'}"));
        assertEquals(Color.BLACK, ((ColorDrawable) view.getBackground()).getColor());
    }
}
