/*
 * Robolectric tests that start the tab-bar home through its launching intent and check the
 * sections it shows, the screens it starts and the tab indexes it stores. Each test starts the
 * activity with home and then reads the activities started on the application through nextStarted.
 * A loop that calls nextStarted until it returns null empties that record, so the next assertion
 * sees only starts caused by the step under test. Section titles and login flags come from the
 * app's configured controllers, and one test edits them in the database before a second start.
 */
package com.zentetix.miacore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.Menu;
import android.view.View;

import com.zentetix.miacore.R;
import com.zentetix.miacore.Screens;
import com.zentetix.miacore.objectstore.ObjectStore;
import com.zentetix.miacore.widgets.bottomnavigationview.BottomNavigationViewNew;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTabBarActivityTest {

    /**
     * Starts the activity for the intent through the shared Screens helper and returns its
     * controller, so a test can take the activity with get or send it later intents with
     * newIntent.
     */
    private static ActivityController<AppTabBarActivity> home(Intent intent) {
        return Screens.start(AppTabBarActivity.class, intent);
    }

    /**
     * Takes one intent off the application's record of started activities and returns null once
     * none remain.
     */
    private static Intent nextStarted() {
        return shadowOf(Screens.app()).getNextStartedActivity();
    }

    @Test
    public void homeShowsSectionsAndSelectsTabs() throws Exception {
        // The configured data gives three sections, one menu item each, titled in order.
        AppTabBarActivity activity = home(new Intent()).get();
        BottomNavigationViewNew navigator = activity.findViewById(R.id.navigator);
        Menu menu = navigator.getMenu();
        assertEquals(3, menu.size());
        assertEquals("SHOP", menu.getItem(0).getTitle().toString());
        assertEquals("ACCOUNT", menu.getItem(1).getTitle().toString());
        assertEquals("ORDERS", menu.getItem(2).getTitle().toString());

        MIATabHost tabHost = activity.findViewById(android.R.id.tabhost);
        // Choosing item 1 switches the tab host to tab 1 and stores 1 under LAST_TAB_INDEX.
        navigator.setSelectedItemId(R.id.tabbar_tab_index_1);
        assertEquals(1, tabHost.getCurrentTab());
        assertEquals(Integer.valueOf(1), new ObjectStore(activity).get(AppTabBarActivity.LAST_TAB_INDEX, Integer.class));

        // "orders" needs a signed-in user: the login screen opens and the selection stays
        while (nextStarted() != null) { }
        // Choosing "orders" while signed out starts the login screen instead, puts the selection
        // back on item 1, leaves tab 1 shown and stores 2 under TAB_INTENT_TO, which the login
        // test shows is the tab selected after signing in.
        navigator.setSelectedItemId(R.id.tabbar_tab_index_2);
        Screens.settle();
        assertEquals(LoginViewController.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(R.id.tabbar_tab_index_1, navigator.getSelectedItemId());
        assertEquals(1, tabHost.getCurrentTab());
        assertEquals(Integer.valueOf(2), new ObjectStore(activity).get(AppTabBarActivity.TAB_INTENT_TO, Integer.class));

        // when the first section needs a signed-in user, the login screen opens at start
        SQLiteHelper db = SQLiteHelper.getInstance(Screens.app());
        ContentValues values = new ContentValues();
        // Rewrites the home controller's JSON in the controllers table with has_login YES, so the
        // next start of the home opens the login screen at once.
        values.put("data", new JSONObject(db.getControllerByInstanceId("home")).put("has_login", "YES").toString());
        db.getWritableDatabase().update("controllers", values, "instance_id = ?", new String[]{"home"});
        while (nextStarted() != null) { }
        home(new Intent());
        assertEquals(LoginViewController.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void screenWithHidesTabbarHidesTheBar() throws Exception {
        // The bar belongs to the home activity, and the screens started afterwards change its
        // visibility.
        AppTabBarActivity activity = home(new Intent()).get();
        View bar = activity.findViewById(R.id.navigator_container);
        Screens.start(Screens.screen("plain", new JSONObject()));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Only the screen whose configuration sets hides_tabbar to 1 hides the bar, as GONE; the
        // plain screen leaves it VISIBLE.
        Screens.start(Screens.screen("full", new JSONObject().put("hides_tabbar", 1)));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void pushOpensItsSection() throws Exception {
        // pushDetailParams holds a JSON object whose "c" names the section's instance and whose
        // other keys, here id "7", arrive as string extras of the started screen.
        Intent intent = new Intent().putExtra("pushDetailParams", new JSONObject().put("c", "account").put("id", "7").toString());
        home(intent);
        Intent opened = nextStarted();
        assertEquals("account", opened.getStringExtra("instance_id"));
        assertEquals("7", opened.getStringExtra("id"));

        // a section that does not exist opens the home as it is without a push
        Intent unknown = new Intent().putExtra("pushDetailParams", new JSONObject().put("c", "no_such_section").put("id", "1").toString());
        while (nextStarted() != null) { }
        AppTabBarActivity activity = home(unknown).get();
        assertEquals(3, ((BottomNavigationViewNew) activity.findViewById(R.id.navigator)).getMenu().size());
        assertEquals(0, ((MIATabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab());
        // Any screen the home still starts must carry no instance_id, so nothing was opened for
        // the unknown section.
        for (Intent started = nextStarted(); started != null; started = nextStarted()) {
            assertNull(started.getStringExtra("instance_id"));
        }
    }

    @Test
    public void nfcActionOpensItsControllerOnlyForThisApp() throws Exception {
        ActivityController<AppTabBarActivity> home = home(new Intent());
        while (nextStarted() != null) { }
        // The action names another app_id, so nothing starts.
        home.newIntent(nfc(new JSONObject().put("c", "account").put("app_id", "other")));
        Screens.settle();
        assertNull(nextStarted());
        // a message that holds no JSON object is passed over, and the next one still runs
        home.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{
                new NdefMessage(NdefRecord.createUri("https://example.com")), new NdefMessage(NdefRecord.createTextRecord("en", "hello"))}));
        // Neither the URI record nor the text "hello" parses as a JSON object, so neither message
        // starts anything.
        Screens.settle();
        assertNull(nextStarted());
        // With the matching app_id the action's "c" opens the account section.
        home.newIntent(nfc(new JSONObject().put("c", "account").put("app_id", "giustashoes")));
        Screens.settle();
        assertEquals("account", nextStarted().getStringExtra("instance_id"));
    }

    /**
     * Builds an NDEF_DISCOVERED intent carrying one message with one text record that holds the
     * action's JSON text.
     */
    private static Intent nfc(JSONObject action) {
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", action.toString()));
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
    }
}
