/*
 * Keeps the app configuration in a local SQLite database with a settings table and a controllers
 * table, loaded from a JSON asset by importConfigurationIfEmpty. Each controller row stores its
 * whole object as JSON text in data, and a few fields are copied to columns so that queries can
 * filter by section, instance id or controller name. All controller reads go through
 * queryControllers, which orders rows by position and rebuilds one string map per row. Reads made
 * before the import find empty tables and return empty lists or maps.
 */
package com.zentetix.miacore.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentetix.miacore.logger.Channel;
import com.zentetix.miacore.logger.Logger;
import com.zentetix.miacore.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app data: settings (key/value) and controllers (one JSON string map per row, in shipped order).
 * Filled once from the asset app_config.json.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    public static final String CONFIG_ASSET = "app_config.json";

    private static final String DB_NAME = "mia_app_data.db";
    /**
     * Raising this version makes onUpgrade drop both tables and recreate them empty, and the next
     * importConfigurationIfEmpty then reloads the asset.
     */
    private static final int DB_VERSION = 1;

    private static SQLiteHelper instance;

    private final Context appContext;

    /**
     * One helper per application context (a new application, as in each Robolectric test, gets a
     * new one).
     */
    public static synchronized SQLiteHelper getInstance(Context ctx) {
        // The helper is keyed on the application context, so an activity passed in is not stored;
        // ctx itself is used only when it has no application context.
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // This is a reference comparison: a different application object replaces the helper, and
        // the old helper's database is closed first.
        if (instance == null || instance.appContext != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new SQLiteHelper(app);
        }
        return instance;
    }

    private SQLiteHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because key is the primary key, the import's CONFLICT_REPLACE insert overwrites a row
        // that already has the same key.
        db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
        // position keeps the shipped order of the controllers
        db.execSQL("CREATE TABLE controllers (position INTEGER PRIMARY KEY AUTOINCREMENT, instance_id TEXT, "
                + "name TEXT, is_section TEXT, is_startup TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS settings");
        db.execSQL("DROP TABLE IF EXISTS controllers");
        onCreate(db);
    }

    /**
     * Imports the shipped configuration when the database holds no controllers yet.
     */
    public void importConfigurationIfEmpty() {
        SQLiteDatabase db = getWritableDatabase();
        // Only controller rows count here, so a shipped file with settings but no controllers is
        // read and imported again on every call.
        if (DatabaseUtils.queryNumEntries(db, "controllers") > 0) {
            return;
        }

        JSONObject config;
        try {
            // A missing asset or malformed JSON is logged and leaves the database unchanged.
            config = new JSONObject(readAsset(CONFIG_ASSET));
        } catch (Exception e) {
            Logger.onChannel(Channel.DEBUG, "# NO APP CONFIGURATION: " + e);
            return;
        }

        // Everything runs in one transaction: any exception skips setTransactionSuccessful, so
        // endTransaction rolls back every row this call inserted.
        db.beginTransaction();
        try {
            JSONObject settings = config.optJSONObject("settings");
            if (settings != null) {
                Iterator<String> keys = settings.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    ContentValues values = new ContentValues();
                    values.put("key", key);
                    values.put("value", settings.optString(key));
                    db.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }

            JSONArray controllers = config.optJSONArray("controllers");
            for (int i = 0; controllers != null && i < controllers.length(); i++) {
                JSONObject controller = controllers.optJSONObject(i);
                // Array entries that are not objects, such as a bare string or number, are
                // skipped.
                if (controller == null) {
                    continue;
                }
                // Every value is kept as a string; nested JSON (configuration, controller_args)
                // becomes its JSON text.
                JSONObject map = new JSONObject();
                Iterator<String> keys = controller.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, controller.optString(key));
                }
                ContentValues values = new ContentValues();
                // optString gives "" for a missing key, so a controller without is_section is
                // stored as "" and never matches getSections.
                values.put("instance_id", map.optString("instance_id"));
                values.put("name", map.optString("android_controller"));
                values.put("is_section", map.optString("is_section"));
                values.put("is_startup", map.optString("is_startup"));
                values.put("data", map.toString());
                // AUTOINCREMENT assigns position in insert order, which is the order of the JSON
                // array.
                db.insert("controllers", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.onChannel(Channel.DEBUG, "# APP CONFIGURATION NOT IMPORTED: " + e);
        } finally {
            db.endTransaction();
        }
    }

    public HashMap<String, String> getSettings() {
        HashMap<String, String> settings = new HashMap<>();
        Cursor cursor = getReadableDatabase().query("settings", new String[]{"key", "value"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // A null value is stored in the map as "", so callers never get null for a key
                // that exists.
                settings.put(cursor.getString(0), cursor.getString(1) != null ? cursor.getString(1) : "");
            }
        } finally {
            cursor.close();
        }
        return settings;
    }

    /**
     * All controllers, in shipped order.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getControllers() {
        return queryControllers(null, null);
    }

    /**
     * The app sections (is_section YES), in shipped order.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getSections() {
        // upper() makes the match case-insensitive: "yes", "Yes" and "YES" all count as sections.
        return queryControllers("upper(is_section) = ?", new String[]{"YES"});
    }

    /**
     * @return the controller map, empty when there is none with that instance_id
     */
    public ConcurrentHashMap<String, String> getControllerByInstanceId(String instanceId) {
        // A null id is searched as "", which matches only controllers that were imported without
        // an instance_id.
        return first(queryControllers("instance_id = ?", new String[]{instanceId != null ? instanceId : ""}));
    }

    /**
     * @return the first controller whose android_controller is name, empty when there is none
     */
    public ConcurrentHashMap<String, String> getControllerByName(String name) {
        return first(queryControllers("name = ?", new String[]{name != null ? name : ""}));
    }

    private ConcurrentHashMap<String, String> first(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> list) {
        // A fresh empty map is returned instead of null, so callers can call get on it, which then
        // returns null for every key.
        return list.isEmpty() ? new ConcurrentHashMap<String, String>() : list.get(0);
    }

    private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> queryControllers(String selection, String[] args) {
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> list = new CopyOnWriteArrayList<>();
        // Only the data column is read, and the other columns serve only as filters; sorting by
        // position keeps the shipped order.
        Cursor cursor = getReadableDatabase().query("controllers", new String[]{"data"}, selection, args, null, null, "position");
        try {
            while (cursor.moveToNext()) {
                ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
                try {
                    // A row whose data fails to parse is logged and still added as an empty map,
                    // so the result holds one entry per matching row.
                    JSONObject data = new JSONObject(cursor.getString(0));
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        map.put(key, data.optString(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                list.add(map);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private String readAsset(String name) throws Exception {
        // Reads the entire asset into memory and decodes it as UTF-8.
        return new String(Utils.readAll(appContext.getAssets().open(name)), "UTF-8");
    }
}
