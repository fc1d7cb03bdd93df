/*
 * list builds a screen from given list args, height, child components and junctions, starts it,
 * and waits for a row count. receptor calls one of the list's receptors as a junction would. ids
 * reads each adapter row's uniqueid, unwrapping the swipe adapter when editing is on. The tests
 * cover cell bindings and next-page loading from a footer, tap selection that opens a detail,
 * removal, set_data filtering, refresh, grid cell sizing, a header with pull-to-refresh, and swipe
 * deletion. The activity field is set by list and read by products and the tests, so list must run
 * first.
 */
package com.zentetix.miacore.components.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zentetix.miacore.R;
import com.zentetix.miacore.Screens;
import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.base.MIABaseContainer;
import com.zentetix.miacore.core.ComponentContainer;
import com.zentetix.miacore.junctions.Receptor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * A screen's list "products" targeting its container, which loads the stub shop's products.
 */
@RunWith(RobolectricTestRunner.class)
public class MIARecyclerViewComponentTest {

    /**
     * Applied once for the class, so all tests load from the same stub shop.
     */
    @ClassRule
    public static final Screens.Shop shop = new Screens.Shop();
    /**
     * Set by each call to list; products() and the detail-intent check read it.
     */
    private ComponentContainer activity;

    @Test
    public void shopRowsInTheAppCellThenNextPageFromTheFooter() throws Exception {
        // 200 high: the first row shows, the footer is below.
        RecyclerView list = list("{\"cell\": \"zentetix_custom_view_layout\", \"bindings\": [{\"data\": \"name\", \"view\": \"title\"}, {\"data\": \"price\", \"view\": \"price\"}]}",
                "200", "{\"name\": \"list_continuous_load\", \"uid\": \"more\"}", "", 3);
        assertTrue(Screens.texts(list).containsAll(Arrays.asList("Runner Blu", "89.00 EUR")));
        assertNotNull(list.getChildAt(0).findViewWithTag("price"));
        // The footer is a row with id 321654 that follows the two shop rows.
        assertEquals("[GS-1001, GS-1002, 321654]", ids(list).toString());

        // Position 2 is the footer, and bringing it into view triggers the next page. Once loaded,
        // the four rows are all shop products and the footer id is gone.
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
        // The same tap starts product_detail with the tapped row as context_args.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("product_detail", detail.getStringExtra("instance_id"));
        assertEquals("GS-1001", new JSONObject(detail.getStringExtra("context_args")).getString("uniqueid"));

        // A second tap on the same row clears its check again.
        list.getChildAt(0).performClick();
        Screens.settle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.check).getVisibility());

        JSONObject first = ((MIARecyclerViewAdapter) list.getAdapter()).getDataProvider().getDataByPosition(0);
        // remove_items takes an array of row objects as read from the data provider.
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
        // Only "k" survives: the header and footer ids and both empty keys are all dropped.
        assertEquals("[k]", ids(list).toString());

        // Forty rows give the list more than it shows at once. After refresh, the first visible
        // position is 0.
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

    @Test
    public void headerRowComesFirstAndAPullReloadsFromTheTargetThenStopsTheSpinner() throws Exception {
        RecyclerView list = list("{}", "match_parent", "{\"name\": \"list_header\", \"uid\": \"head\", \"args\": {\"title\": \"New in\","
                + " \"bindings\": [{\"data\": \"title\", \"view\": \"title\"}]}}, {\"name\": \"list_pull_refresh\", \"uid\": \"pull\"}", "", 3);
        // The list_header row, with id 456123, comes before the shop rows.
        assertEquals("[456123, GS-1001, GS-1002]", ids(list).toString());
        assertEquals("New in", Screens.texts(list.getChildAt(0)).get(0));

        // Removing position 1 drops GS-1001 and leaves two rows.
        receptor("remove_items", new JSONArray().put(((MIARecyclerViewAdapter) list.getAdapter()).getDataProvider().getDataByPosition(1)));
        waitForRows(list, 2);
        // As Android does on a pull: the spinner shows, then the layout's listener is called.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        assertTrue(pull.isEnabled());
        pull.setRefreshing(true);
        // The refresh listener is private, so it is read by reflection and called as a pull would
        // call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The reload from the target restores all three rows, and the spinner is stopped.
        waitForRows(list, 3);
        assertEquals("[456123, GS-1001, GS-1002]", ids(list).toString());
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void selectedItemsReplacesTheSelectionAndASwipeWhenEditingRemovesTheRow() throws Exception {
        // editing_enabled makes the swipe manager wrap the adapter, which ids() unwraps.
        RecyclerView list = list("{\"editing_enabled\": \"true\", \"multi_selection_enabled\": \"true\"}", "match_parent", "", "", 2);
        receptor("select_item", new JSONObject().put("uniqueid", "GS-1001"));
        // selected_items replaces the whole selection, so GS-1001, selected just before, ends up
        // unchecked.
        receptor("selected_items", new JSONArray().put(new JSONObject().put("uniqueid", "GS-1002")));
        Screens.settle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.check).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.check).getVisibility());

        final ArrayList<Object> edited = new ArrayList<>();
        // Captures what edited_item_data fires when the swipe removes a row.
        products().getSignalExplById("edited_item_data").getReceptorsRuntime().add(new Receptor.Runtime("r", "r", "test", new Receptor.Runtime.Impl() {
            @Override
            public void call(Object object) {
                edited.add(object);
            }
        }));
        // A left fling across the first row, as the swipe manager reads touches.
        int y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // x runs from 1000 down to 0 in steps of 100, giving 11 events 10 ms apart: DOWN at i = 0,
        // UP at x = 0, and MOVE in between.
        for (int x = 1000, i = 0; x >= 0; x -= 100, i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : (x == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE), x, y, 0));
        }
        // Idling the main looper for two seconds lets the swipe's animation and removal finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForRows(list, 1);
        assertEquals("[GS-1002]", ids(list).toString());
        // edited_item_data carried the removed row.
        assertEquals("GS-1001", ((JSONObject) edited.get(0)).getString("uniqueid"));
    }

    /** Starts the screen and waits for the list's first rows. */
    private RecyclerView list(String args, String height, String children, String junctions, int rows) throws Exception {
        JSONObject screen = new JSONObject("{\"layout_params\": {\"fixed_content\": \"1\"}, \"components\": ["
                + "{\"name\": \"container\", \"uid\": \"container\", \"args\": {\"url\": \"https://api.shopbuilder.example/v2/getproducts.php?page=1\"}},"
                + "{\"name\": \"list_view\", \"uid\": \"products\", \"target_uid\": \"container\", \"layout_params\": {\"height\": \"" + height + "\"},"
                + " \"args\": " + args + ", \"components\": [" + children + "]}], \"junctions\": [" + junctions + "]}");
        activity = Screens.start(Screens.screen("list", screen)).get();
        // The list is found by its "listView" tag anywhere in the window's decor view.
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
            // An editing list shows its adapter wrapped by the swipe manager.
            ids.add(WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), MIARecyclerViewAdapter.class).getDataProvider().getDataByPosition(i).optString("uniqueid"));
        }
        return ids;
    }

    /** Calls the list's receptor as a junction does. */
    private void receptor(String id, Object value) {
        products().getReceptorExplById(id).getImpl().call(value);
    }

    private MIABaseComponent products() {
        // Only the first container fragment is searched for the "products" uid.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MIABaseContainer) {
                return ((MIABaseContainer) fragment).getComponentById("products");
            }
        }
        return null;
    }
}
