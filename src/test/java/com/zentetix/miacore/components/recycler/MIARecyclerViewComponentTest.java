package com.zentetix.miacore.components.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zentetix.miacore.R;
import com.zentetix.miacore.Screens;
import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.base.MIABaseContainer;
import com.zentetix.miacore.core.ComponentContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import shopbuilder.ShopServer;

/**
 * A screen's list "products" targeting its container, which loads the stub shop's products.
 */
@RunWith(RobolectricTestRunner.class)
public class MIARecyclerViewComponentTest {

    private static ShopServer shop;
    private ComponentContainer activity;

    @BeforeClass
    public static void startShop() {
        shop = ShopServer.start();
    }

    @AfterClass
    public static void stopShop() {
        shop.stop();
    }

    @Test
    public void shopRowsInTheAppCellThenNextPageFromTheFooter() throws Exception {
        // 200 high: the first row shows, the footer is below.
        RecyclerView list = list("{\"cell\": \"zentetix_custom_view_layout\", \"bindings\": [{\"data\": \"name\", \"view\": \"title\"}, {\"data\": \"price\", \"view\": \"price\"}]}",
                "200", "{\"name\": \"list_continuous_load\", \"uid\": \"more\"}", "", 3);
        assertTrue(Screens.texts(list).containsAll(Arrays.asList("Runner Blu", "89.00 EUR")));
        assertNotNull(list.getChildAt(0).findViewWithTag("price"));
        assertEquals("[GS-1001, GS-1002, 321654]", ids(list).toString());

        list.scrollToPosition(2);
        waitForRows(list, 4);
        assertEquals("[GS-1001, GS-1002, GS-1003, GS-1004]", ids(list).toString());
    }

    @Test
    public void tapTogglesTheCheckOpensTheDetailAndRemoveItemsDropsTheRow() throws Exception {
        RecyclerView list = list("{\"multi_selection_enabled\": \"true\", \"bindings\": [{\"data\": \"name\", \"view\": \"title\"}]}", "match_parent", "",
                "{\"signal\": {\"uid\": \"products\", \"id\": \"item_data\"}, \"receptor\": {\"uid\": \"products\", \"id\": \"select_item\"}}", 2);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.check).getVisibility());

        list.getChildAt(0).performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.check).getVisibility());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("product_detail", detail.getStringExtra("instance_id"));
        assertEquals("GS-1001", new JSONObject(detail.getStringExtra("context_args")).getString("uniqueid"));

        list.getChildAt(0).performClick();
        Screens.settle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.check).getVisibility());

        JSONObject first = ((MIARecyclerViewAdapter) list.getAdapter()).getDataProvider().getDataByPosition(0);
        receptor("remove_items", new JSONArray().put(first));
        waitForRows(list, 1);
        assertEquals("[GS-1002]", ids(list).toString());
    }

    @Test
    public void setDataDropsRowsWithEmptyKeysAndRefreshKeepsTheTopRow() throws Exception {
        RecyclerView list = list("{}", "match_parent", "", "", 2);
        // Header then footer, then two rows with an empty key: each removal must not skip the next.
        receptor("set_data", new JSONArray("[{\"uniqueid\": \"456123\"}, {\"uniqueid\": \"321654\"}, {\"uniqueid\": \"\"}, {\"uniqueid\": \"\"}, {\"uniqueid\": \"k\"}]"));
        waitForRows(list, 1);
        assertEquals("[k]", ids(list).toString());

        JSONArray rows = new JSONArray();
        for (int i = 0; i < 40; i++) {
            rows.put(new JSONObject().put("uniqueid", "r" + i));
        }
        receptor("set_data", rows);
        waitForRows(list, 40);
        receptor("refresh", null);
        Screens.settle();
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void verticalGridCellHeightLeavesRowsMinusOneLineGaps() throws Exception {
        // A fixed height, as the cell size is taken when the list first shows.
        RecyclerView list = list("{\"columns\": 3, \"rows\": 2, \"inter_item_spacing\": 8, \"inter_line_spacing\": 20}", "300", "", "", 2);
        float density = list.getResources().getDisplayMetrics().density;
        assertEquals((int) ((list.getHeight() - 20 * density) / 2), list.getChildAt(0).getHeight());
    }

    /** Starts the screen and waits for the list's first rows. */
    private RecyclerView list(String args, String height, String children, String junctions, int rows) throws Exception {
        JSONObject screen = new JSONObject("{\"layout_params\": {\"fixed_content\": \"1\"}, \"components\": ["
                + "{\"name\": \"container\", \"uid\": \"container\", \"args\": {\"url\": \"https://api.shopbuilder.example/v2/getproducts.php?page=1\"}},"
                + "{\"name\": \"list_view\", \"uid\": \"products\", \"target_uid\": \"container\", \"layout_params\": {\"height\": \"" + height + "\"},"
                + " \"args\": " + args + ", \"components\": [" + children + "]}], \"junctions\": [" + junctions + "]}");
        activity = Screens.start(Screens.screen("list", screen)).get();
        RecyclerView list = (RecyclerView) activity.getWindow().getDecorView().findViewWithTag("listView");
        waitForRows(list, rows);
        return list;
    }

    private static void waitForRows(final RecyclerView list, final int rows) throws Exception {
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows;
            }
        });
    }

    private static ArrayList<String> ids(RecyclerView list) {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ids.add(((MIARecyclerViewAdapter) list.getAdapter()).getDataProvider().getDataByPosition(i).optString("uniqueid"));
        }
        return ids;
    }

    /** Calls the list's receptor as a junction does. */
    private void receptor(String id, Object value) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MIABaseContainer) {
                MIABaseComponent products = ((MIABaseContainer) fragment).getComponentById("products");
                products.getReceptorExplById(id).getImpl().call(value);
            }
        }
    }
}
