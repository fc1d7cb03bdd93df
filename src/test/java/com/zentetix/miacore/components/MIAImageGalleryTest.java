/*
 * Tests the image gallery component by calling its receptors directly, as a linked junction would.
 * GALLERY leaves %s for the list type and THREE is a three-URL list; both are reused by other test
 * classes. The helpers find a gallery's pager, the image of the page in view, and the indicator
 * text. The tests cover paging with a "position/count" indicator, a tap that forwards list and
 * index to a linked gallery, and CDN names turned into URLs sized by screen width.
 */
package com.zentetix.miacore.components;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.GenericRequest;
import com.zentetix.miacore.R;
import com.zentetix.miacore.Screens;
import com.zentetix.miacore.components.base.MIABaseContainer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MIAImageGalleryTest {

    static final String GALLERY = "{name:'image_gallery',uid:'g',layout_params:{height:'200'},args:{images_list_type:'%s'}}";
    static final String THREE = "['http://x/1.jpg','http://x/2.jpg','http://x/3.jpg']";

    /** Calls gallery g's receptor as a linked junction does. */
    static void receive(MIABaseContainer c, String receptor, String value) throws Exception {
        // A value starting with "[" is parsed as a JSON array, and anything else is passed as a
        // plain string. settle lets posted work run before the caller asserts.
        c.getComponentById("g").getReceptorExplById(receptor).getImpl().call(value.startsWith("[") ? new JSONArray(value) : value);
        Screens.settle();
    }

    static ViewPager pager(MIABaseContainer c, String uid) {
        return (ViewPager) c.getComponentById(uid).getView().findViewById(R.id.view_pager);
    }

    /** The image of the page gallery g shows. */
    static View shownImage(MIABaseContainer c) {
        ViewPager pager = pager(c, "g");
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps neighbouring pages as children too, so the page on screen is the
            // child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.image_view);
            }
        }
        throw new AssertionError("no page shown");
    }

    static String indicator(MIABaseContainer c, String uid) {
        return ((TextView) c.getComponentById(uid).getView().findViewById(R.id.indicator)).getText().toString();
    }

    @Test
    public void showsMovesAndTapForwardsListAndIndex() throws Exception {
        String g = String.format(GALLERY, "url");
        MIABaseContainer c = MIAIfTest.start("{components:[" + g + "," + g.replace("'g'", "'g2'") + "],junctions:["
                + "{signal:{uid:'g',id:'s_images_list'},receptor:{uid:'g2',id:'r_images_list'}},"
                + "{signal:{uid:'g',id:'s_image_index'},receptor:{uid:'g2',id:'r_image_index'}}]}");

        receive(c, "r_images_list", THREE);
        // The indicator is one-based: index 0 shows "1/3", and index 1 below shows "2/3".
        assertEquals("1/3", indicator(c, "g"));
        receive(c, "r_image_index", "1");
        assertEquals(1, pager(c, "g").getCurrentItem());
        assertEquals("2/3", indicator(c, "g"));

        // The tap makes g emit its list and its index. The junctions deliver both to g2, which
        // lands on the same page.
        shownImage(c).performClick();
        Screens.settle();
        assertEquals(1, pager(c, "g2").getCurrentItem());
        assertEquals("2/3", indicator(c, "g2"));
    }

    @Test
    public void cdnNamesBecomeSizedUrls() throws Exception {
        MIABaseContainer c = MIAIfTest.start("{components:[" + String.format(GALLERY, "cdn_image") + "]}");
        receive(c, "r_images_list", "['a.jpg']");

        // Glide's request keeps its load model in a private field, which is read by reflection to
        // see the URL the gallery built.
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        // The expected URL puts the display width in pixels, then "x0", then the image name.
        assertEquals("https://api.shopbuilder.example/cdn/giustashoes/" + c.getResources().getDisplayMetrics().widthPixels
                + "x0/a.jpg", model.get(shownImage(c).getTag(R.id.glide_request)));
    }
}
