package com.fennono.mobile;

import android.content.Context;

import com.fennono.mobile.bean.FraudInfo;
import com.fennono.stats.StatsServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The README's example of an app's BrAgent calls, against the stats stand-in, run as:
 * mvn -q test -Dtest=BrAgentExample
 */
@RunWith(RobolectricTestRunner.class)
public class BrAgentExample {
    @Test
    public void run() throws Exception {
        StatsServer.start();
        Context context = RuntimeEnvironment.getApplication();

        BrAgent.brInit(context, "demo-org");
        BrAgent.onEvent(context, "login");
        BrAgent.onPageStart(context, "home");
        BrAgent.onPageEnd(context, "home", "main", "user-1");
        FraudInfo info = new FraudInfo();
        info.event = "loan";
        info.uid = "user-1";
        info.cell = "13800000000";
        BrAgent.onFraud(context, info, result -> System.out.println("callback: " + result));

        // The manifest's policy 2 sends the queue once its interval has passed.
        BrAgentTest.idle();
        ShadowSystemClock.advanceBy(Duration.ofMillis(Configuration.getInstance().getReportIntervalMillis()));
        BrAgentTest.idle();
        for (JSONObject request : StatsServer.received) {
            System.out.println("stand-in received: " + request);
        }
        StatsServer.stop();
    }
}
