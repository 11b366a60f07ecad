/*
 * Starts MainActivity under Robolectric, prints the URL loaded in the Page's web view and every
 * Cordova plugin entry registered there, then, only when the plugin property is given, runs that
 * action through Page.exec and prints what it returns.
 */
package com.telderia.wangdai;

import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on the Android host (Robolectric), run as: mvn -q test -Dtest=Start [-Dplugin=P -Daction=A [-Dargs=JSON]]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // setup() takes the activity through its whole lifecycle up to visible, so its creation
        // code has run before Page is built from it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page page = new Page(activity);
        System.out.println("loaded: " + page.webView.getUrl());
        for (PluginEntry entry : page.webView.getPluginManager().getPluginEntries()) {
            System.out.println("plugin: " + entry.service + " = " + entry.pluginClass);
        }
        String plugin = System.getProperty("plugin");
        if (plugin != null) {
            // A missing action is passed as the empty string, and missing args as "[]", an empty
            // JSON array.
            String action = System.getProperty("action", "");
            System.out.println("callback: " + page.exec(plugin, action, System.getProperty("args", "[]")));
        }
    }
}
