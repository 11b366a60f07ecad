package com.fennono.mobile.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Storage for queued requests, contacts text and an ID string, all in app-private files or
 * preferences.
 */
public class SaveLoad {

    private static SaveLoad saveLoad;

    /**
     * Lazy singleton with no synchronization.
     */
    public static SaveLoad getInstance() {
        if (saveLoad == null)
            saveLoad = new SaveLoad();
        return saveLoad;
    }

    private SaveLoad() {

    }

    // Local cache filename prefix. The postfix is the app package name.
    private static final String CACHE_FILENAME_PREFIX = "br_cached_";

    private static final String KEY = "br";
    private static final String TOKEN = "br_gid";

    /**
     * Save requests data to local storage.
     */
    public void saveMessages(Context context, JSONArray requests) {
        // MODE_PRIVATE truncates the file, so an empty array leaves an empty cache file, not
        // the old contents. The stream is closed even if the write throws.
        try (FileOutputStream fos = context.openFileOutput(
                    CACHE_FILENAME_PREFIX + context.getPackageName(), Context.MODE_PRIVATE)) {
            if (requests.length() > 0) {
                fos.write(requests.toString().getBytes());
            }
        } catch (FileNotFoundException ignore) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same behavior as above, but the caller chooses the file name.
     */
    public static void saveMessages(Context context, String fileName, JSONArray afrequests) {
        try (FileOutputStream fos = context.openFileOutput(
                    fileName, Context.MODE_PRIVATE)) {
            if (afrequests.length() > 0) {
                fos.write(afrequests.toString().getBytes());
            }
        } catch (FileNotFoundException ignore) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the "contacts" file; an empty string just truncates it.
     */
    public static void saveContacts(Context context, String contacts) {
        try (FileOutputStream fos = context.openFileOutput(
                    "contacts", Context.MODE_PRIVATE)) {
            if (contacts.length() > 0) {
                fos.write(contacts.getBytes());
            }
        } catch (FileNotFoundException ignore) {

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null gid stores nothing and returns false. Otherwise returns whether the commit succeeded.
     */
    public static boolean save(Context context, String gid) {
        boolean flag = false;
        if (gid != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
                    .edit();
            editor.putString(TOKEN, gid);
            flag = editor.commit();
        }
        return flag;
    }

    /**
     * Returns null when nothing has been saved.
     */
    public static String restore(Context context) {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(
                TOKEN, null);
    }

    /**
     * Load requests from local storage.
     */
    public JSONArray loadMessages(Context context) {
        // Returns null when the cache file does not exist. Returns an empty array when the
        // contents are empty or not valid JSON. Lines are joined without newlines.
        JSONArray requests = null;
        try (FileInputStream in = context.openFileInput(
                    CACHE_FILENAME_PREFIX + context.getPackageName())) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            try {
                requests = new JSONArray(sb.toString());
            } catch (JSONException e) {
                requests = new JSONArray();
            }
        } catch (FileNotFoundException ignore) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        return requests;
    }


    /**
     * Returns null when the file is absent. Line breaks in the saved text are dropped.
     */
    public String loadContacts(Context context) {
        String contacts = null;
        try (FileInputStream in = context.openFileInput(
                    "contacts")) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            contacts = sb.toString();
        } catch (FileNotFoundException ignore) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        return contacts;
    }
}
