package com.zentetix.miacore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetix.miacore.core.ComponentContainer;
import com.zentetix.miacore.core.NavigationFactory;
import com.zentetix.miacore.core.SQLiteHelper;
import com.zentetix.miacore.core.UIService;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import shopbuilder.ShopServer;

/**
 * Test support: screens made in a test, the host's UIService binding, and waiting for the app's
 * worker threads.
 */
public final class Screens {

    private static final ArrayList<Activity> started = new ArrayList<>();

    private Screens() {
    }

    /**
     * Adds a controller for a ComponentContainer showing this screen configuration to the app's
     * database, and returns the app's intent for it.
     */
    public static Intent screen(String instanceId, JSONObject configuration) throws Exception {
        JSONObject map = new JSONObject()
                .put("instance_id", instanceId)
                .put("android_controller", "ComponentContainer")
                .put("title_key", instanceId)
                .put("configuration", configuration.toString());
        ContentValues values = new ContentValues();
        values.put("instance_id", instanceId);
        values.put("name", "ComponentContainer");
        values.put("data", map.toString());
        SQLiteHelper.getInstance(app()).getWritableDatabase().insert("controllers", null, values);
        return NavigationFactory.getInstance().getIntentByInstance(app(), instanceId);
    }

    /**
     * Starts the screen as Android would, with UIService bound, and lets it build its components.
     */
    public static ActivityController<ComponentContainer> start(Intent intent) {
        return start(ComponentContainer.class, intent);
    }

    /**
     * Starts any of the app's activities the same way; settle() lays it out from then on.
     */
    public static <A extends Activity> ActivityController<A> start(Class<A> activityClass, Intent intent) {
        bindUIService();
        ActivityController<A> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller.get());
        settle();
        return controller;
    }

    /**
     * The host's part: Robolectric connects bindService to UIService only when registered.
     */
    public static void bindUIService() {
        Intent intent = new Intent(app(), UIService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), UIService.class),
                Robolectric.buildService(UIService.class, intent).create().get().onBind(intent));
    }

    /**
     * Runs the main looper until it is idle, a few times, so pre-draw passes and fragment
     * transactions that they schedule all run.
     */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Activity a : activities()) {
                View root = a.getWindow().getDecorView();
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
                root.getViewTreeObserver().dispatchOnPreDraw();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits (up to 10 s) for work on the app's worker threads, running the main looper meanwhile.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            settle();
        }
    }

    /**
     * The texts of the visible TextViews under view, in layout order.
     */
    public static ArrayList<String> texts(View view) {
        ArrayList<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static ArrayList<Activity> activities() {
        ArrayList<Activity> list = new ArrayList<>();
        for (Activity a : started) {
            if (!a.isFinishing() && !a.isDestroyed()) {
                list.add(a);
            }
        }
        return list;
    }

    /**
     * Runs the shop stand-in around a test class: {@code @ClassRule public static final Shop shop = new Shop();}
     */
    public static class Shop extends ExternalResource {
        public ShopServer server;

        @Override
        protected void before() {
            server = ShopServer.start();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
