/*
 * Starts MainActivity under Robolectric and checks that the Cordova web view loaded the bundled
 * index page. It also checks that the plugin manager lists, and can build, the BrPlugin, TdPlugin
 * and dalvavexPlugin services.
 */
package com.telderia.wangdai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startLoadsLaunchPageAndHoldsThePlugins() throws Exception {
        Page page = new Page(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("file:///android_asset/www/index.html", page.webView.getUrl());
        Set<String> services = new HashSet<>();
        for (PluginEntry entry : page.webView.getPluginManager().getPluginEntries()) {
            services.add(entry.service);
        }
        for (String service : Set.of("BrPlugin", "TdPlugin", "dalvavexPlugin")) {
            assertTrue(services.toString(), services.contains(service));
            // getPlugin creates a plugin on its first request, so a non-null value shows that its
            // class can be built, not only that it is declared.
            assertNotNull(service, page.webView.getPluginManager().getPlugin(service));
        }
    }
}
