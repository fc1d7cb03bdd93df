/*
 * Unit checks of the rules behind navigation: child marking, configuration lookup and start-up
 * choice, when a login is needed, when an action may run, and how a screen start waits for missing
 * permissions. Each test builds only what its rule needs, such as a UIService or a base activity,
 * and reads results directly or from the activities started.
 */
package com.zentetix.miacore.core;

import static com.zentetix.miacore.Screens.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.zentetix.miacore.utils.ConfigurationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {

    @Test
    public void childMarksConfigurationAndStartUp() {
        // isNotChild overrides isChild, so an intent with both is not a child container.
        assertFalse(NavigationHelper.isChildContainer(new Intent().putExtra("isChild", true).putExtra("isNotChild", true)));
        // An instance_id with no controller gives an empty configuration, "{}".
        assertEquals("{}", ConfigurationUtils.getConfiguration(new Intent().putExtra("instance_id", "nope"), app()).toString());
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> all = SQLiteHelper.getInstance(app()).getControllers();
        // Marking the second controller is_startup YES makes it the start-up controller instead of
        // the first one chosen when none is marked.
        all.get(1).put("is_startup", "YES");
        assertEquals(all.get(1).get("instance_id"), ConfigurationUtils.getStartUpControllerInstanceId(app(), all));
    }

    @Test
    public void loginIsNeededForEitherFlagOnlyWhenSignedOut() {
        // has_login and has_internal_login YES each need a login only while no session token is
        // stored; NO never does.
        UIService ui = Robolectric.buildService(UIService.class).create().get();
        Intent login = new Intent().putExtra("has_login", "YES");
        Intent internal = new Intent().putExtra("has_internal_login", "YES");
        assertFalse(ui.isLoginNeeded(new Intent().putExtra("has_login", "NO")));
        assertTrue(ui.isLoginNeeded(login) && ui.isLoginNeeded(internal));
        SessionProvider.setSessionToken(ui, "token");
        assertFalse(ui.isLoginNeeded(login) || ui.isLoginNeeded(internal));
    }

    private static boolean canExecute(String repeat, String appId) {
        // Gson's lenient parsing accepts the unquoted keys and values, so the repeat value and app
        // id are spliced straight into the text.
        return ActionExecutionPolicy.canExecute(app(), new Gson().fromJson("{schedule:{repeat_rule:{type:s, value:'"
                + repeat + "'}}, app_policy:{app_rule:{app_id:" + appId + "}}}", HashMap.class));
    }

    @Test
    public void actionRunsOnlyWhenDueAndForThisApp() {
        // A repeat value of "0" for this app's id may run; a repeat value of "3600", or another
        // app's id, may not.
        assertTrue(canExecute("0", "giustashoes"));
        assertFalse(canExecute("3600", "giustashoes") || canExecute("0", "other"));
    }

    @Test
    public void screenStartsAtOnceUnlessAPermissionIsMissing() {
        Activity activity = Robolectric.buildActivity(UIServiceBaseActivity.class).setup().get();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is granted first, so only the third request, which also lists RECORD_AUDIO, lacks
        // a permission; the list is comma-separated.
        for (String p : new String[]{null, Manifest.permission.CAMERA, Manifest.permission.CAMERA + "," + Manifest.permission.RECORD_AUDIO}) {
            NavigationFactory.getInstance().startActivityAfterPermissionRequests(activity, new Intent("go").putExtra("permissions", p));
        }
        // the last only asks Android (newest start first)
        String started = "";
        // Drains every started intent into one string, in the order the record returns them.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started += i.getAction() + " ";
        }
        // The first two starts ran at once; the third produced only a permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS go go ", started);
        // Android's answer reaches the manager through the activity, and then the screen starts
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The answer carries the last request's code and grants RECORD_AUDIO, so the held "go"
        // intent is started.
        assertEquals("go", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
