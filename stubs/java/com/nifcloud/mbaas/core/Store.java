// Stand-in for the NIFCLOUD mobile backend (com.nifcloud.mbaas.core): the objects the real SDK would
// keep on the backend are kept here, in the application's SharedPreferences (one JSON array per
// class), together with the objectId of this device's current installation.
package com.nifcloud.mbaas.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real SDK, whose saved objects live on the NIFCLOUD mobile backend and are reached
 * over the network, this stub keeps them only in this app's SharedPreferences. A query therefore
 * never finds what another device saved, and saving or finding fails only on local errors, never
 * on network ones.
 */
final class Store {
    static final String OBJECT_ID = "objectId";
    private static final String PREFS = "com.nifcloud.mbaas.core.stand-in";
    private static final String CURRENT_INSTALLATION = "currentInstallation";
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private Store() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static synchronized JSONObject currentInstallation() {
        SharedPreferences prefs = prefs();
        String id = prefs.getString(CURRENT_INSTALLATION, null);
        if (id == null) {
            return null;
        }
        JSONArray all = load(prefs, NCMBInstallation.CLASS_NAME);
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.optJSONObject(i);
            if (record != null && id.equals(record.optString(OBJECT_ID, null))) {
                return record;
            }
        }
        return null;
    }

    /** Gives the record an objectId if it has none, stores it and makes it the current installation. */
    static synchronized void saveCurrentInstallation(JSONObject record) throws JSONException {
        SharedPreferences prefs = prefs();
        String id = record.optString(OBJECT_ID, null);
        if (id == null) {
            id = newObjectId();
            record.put(OBJECT_ID, id);
        }
        JSONArray all = load(prefs, NCMBInstallation.CLASS_NAME);
        JSONArray updated = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject other = all.optJSONObject(i);
            if (other != null && !id.equals(other.optString(OBJECT_ID, null))) {
                updated.put(other);
            }
        }
        updated.put(new JSONObject(record.toString()));
        prefs.edit()
                .putString("class:" + NCMBInstallation.CLASS_NAME, updated.toString())
                .putString(CURRENT_INSTALLATION, id)
                .commit();
    }

    /** Copies of the saved records of the class whose fields equal all the given values. */
    static synchronized List<JSONObject> find(String className, Map<String, Object> equalTo)
            throws JSONException {
        JSONArray all = load(prefs(), className);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.optJSONObject(i);
            if (record == null) {
                continue;
            }
            boolean matches = true;
            for (Map.Entry<String, Object> e : equalTo.entrySet()) {
                Object stored = record.opt(e.getKey());
                if (stored == null || !stored.equals(e.getValue())) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                found.add(new JSONObject(record.toString()));
            }
        }
        return found;
    }

    private static JSONArray load(SharedPreferences prefs, String className) {
        String json = prefs.getString("class:" + className, null);
        if (json == null) {
            return new JSONArray();
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static String newObjectId() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    private static SharedPreferences prefs() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application is running", e);
        }
        if (app == null) {
            throw new IllegalStateException("no application is running");
        }
        return app.getSharedPreferences(PREFS, 0);
    }
}
