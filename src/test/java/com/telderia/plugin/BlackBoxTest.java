/*
 * Calls the blackBox action of the BrPlugin and TdPlugin Cordova services through a Page and
 * checks the encoded answer. blackBoxWithMode writes PRODUCTION_MODE into the app's manifest
 * meta-data through the package-manager shadow before a fresh activity makes the call, so each
 * call sees the mode it set.
 */
package com.telderia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import cn.fraudmetrix.sdk.FMAgent;

import com.telderia.wangdai.MainActivity;
import com.telderia.wangdai.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlackBoxTest {

    private static String blackBox(String service) throws Exception {
        Page page = new Page(Robolectric.buildActivity(MainActivity.class).setup().get());
        return page.exec(service, "blackBox", "[]");
    }

    private static String blackBoxWithMode(String mode) throws Exception {
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.telderia.wangdai").applicationInfo.metaData;
        // The meta-data bundle is mutable in Robolectric, so the mode changes without rebuilding
        // the app.
        metaData.putString("PRODUCTION_MODE", mode);
        return blackBox("BrPlugin");
    }

    @Test
    public void brPluginAnswersTheBlackBoxAndRefusesOtherActions() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page page = new Page(activity);
        String answer = page.exec("BrPlugin", "blackBox", "[]");
        // S01 means success, no keep-callback and status OK. The payload after s must equal
        // FMAgent.onEvent for the same activity.
        assertTrue(answer, answer.endsWith(" S01 BrPlugin1 s" + FMAgent.onEvent(activity)));
        assertTrue(page.exec("BrPlugin", "other", "[]").contains(" F07 BrPlugin2 "));
    }

    @Test
    public void tdPluginAnswersTheBlackBox() throws Exception {
        String answer = blackBox("TdPlugin");
        // 43 Base64 characters followed by one pad character, the length that 32 encoded bytes
        // take.
        assertTrue(answer, answer.matches("\\d+ S01 TdPlugin1 s[A-Za-z0-9+/]{43}="));
    }

    @Test
    public void onlyTrueAfterTheFirstEightCharactersSelectsProduction() throws Exception {
        // PRODMODEtrue must differ from PRODMODEfalse, while PRODMODETrue must match it: only a
        // lower-case true after the eight-character prefix selects production.
        String test = blackBoxWithMode("PRODMODEfalse");
        assertNotEquals(test, blackBoxWithMode("PRODMODEtrue"));
        assertEquals(test, blackBoxWithMode("PRODMODETrue"));
    }
}
