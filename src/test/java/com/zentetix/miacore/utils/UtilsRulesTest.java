package com.zentetix.miacore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.miacore.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void jsonArrayIndexRules() throws Exception {
        JSONArray a = new JSONArray("[0,1,2]");
        JSONObject x = new JSONObject();
        assertEquals("[0,2]", JSONUtils.removeFromJSONArray(a, 1).toString());
        assertEquals("[{},0,1,2]", JSONUtils.insertIntoJSONArrayAt(0, a, x).toString());
        assertEquals("[0,1,{},2]", JSONUtils.insertIntoJSONArrayAt(2, a, x).toString());
        assertEquals("[0,1,2,{}]", JSONUtils.insertIntoJSONArrayAt(3, a, x).toString());
    }

    @Test
    public void nestedConversions() throws Exception {
        String nested = "{\"a\":[{\"b\":1},null]}";
        List<Object> list = JSONUtils.JSONArrayToArrayList(new JSONArray("[" + nested + "]"));
        assertEquals(Collections.singletonMap("a", Arrays.asList(Collections.singletonMap("b", 1), null)), list.get(0));
        LinkedTreeMap tree = new Gson().fromJson(nested, LinkedTreeMap.class);
        assertEquals(HashMap.class, ((List<?>) HashMapUtils.linkedTreeMapToHashMap(tree).get("a")).get(0).getClass());
        JSONArray back = JSONUtils.LinkedTreeMapToJSONObject(tree).getJSONArray("a");
        assertEquals(1, back.getJSONObject(0).getInt("b"));
        assertEquals(JSONObject.NULL, back.get(1));
    }

    @Test
    public void extrasIndexAndIntParsing() throws Exception {
        Intent intent = new Intent();
        Utils.copyBundleValue("b", true, intent);
        Utils.copyBundleValue("i", 7, intent);
        Utils.copyBundleValue("j", new JSONObject(), intent);
        assertEquals(Arrays.asList(true, 7, "{}", null), Arrays.asList(Utils.getBundleValue(intent, "b"),
                Utils.getBundleValue(intent, "i"), Utils.getBundleValue(intent, "j"), Utils.getBundleValue(intent, "k")));
        List<Map<String, String>> controllers = Arrays.asList(Collections.singletonMap("instance_id", "home"),
                Collections.singletonMap("android_controller", "account"));
        assertEquals(1, Utils.getControllerIndexInArray(controllers, "account"));
        assertEquals(2, Utils.getControllerIndexInArray(controllers, "cart"));
        Object[] values = {" 10px", "10dp", 10.9, "x", null};
        int[] ints = {10, 10, 10, 0, 0};
        for (int i = 0; i < values.length; i++) {
            assertEquals(ints[i], Utils.parseValueToInt(values[i]));
        }
    }

    /** A key names the string of its normalized form; without one the key itself is shown. */
    @Test
    public void localizeFallsBackToKey() {
        Context context = Screens.app();
        assertEquals("form_send_", StringUtils.normalizeForLocalization("Form-Send!"));
        assertEquals("Send", StringUtils.localize(context, "Form Send"));
        assertEquals("No Such Key", StringUtils.localize(context, "No Such Key"));
        assertEquals("42", StringUtils.localize(context, "42"));
    }

    @Test
    public void taskWorksOffMainThenPostsOnMain() throws Exception {
        final List<Boolean> onMain = Collections.synchronizedList(new ArrayList<Boolean>());
        new TaskBuilder().addWorkOperation(new TaskBuilder.WorkOperation() {
            public void doWork() {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        }).addPostOperation(new TaskBuilder.PostOperation() {
            public void doWork() {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        }).build().run();
        Screens.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return onMain.size() == 2;
            }
        });
        assertEquals(Arrays.asList(false, true), onMain);
    }
}
