/*
 * Tests the BrAgent SDK end to end against the local StatsServer, which records every request it
 * receives in the static list received. The agent works on its own HandlerThread named
 * BrAgent.TAG. idle finds that thread and drains its looper, and ShadowSystemClock moves time
 * forward past report intervals. Requests wait in a cache file, which cached reads to see what is
 * still queued. Configuration is a shared singleton, so a test that changes it resets the value in
 * finally or relies on brInit to read it again.
 */
package com.fennono.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.HandlerThread;

import com.fennono.mobile.bean.FraudInfo;
import com.fennono.stats.StatsServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class BrAgentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Configuration conf = Configuration.getInstance();

    private static List<HandlerThread> agentThreads() {
        List<HandlerThread> threads = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by name because the test holds no reference to the agent's
            // thread.
            if (t instanceof HandlerThread && t.isAlive() && BrAgent.TAG.equals(t.getName())) {
                threads.add((HandlerThread) t);
            }
        }
        return threads;
    }

    /** Waits until the agent's own thread has run all that is due. */
    public static void idle() {
        for (HandlerThread t : agentThreads()) {
            // Idling runs only what is due at the current clock, so a delayed pass needs advanceBy
            // first.
            shadowOf(t.getLooper()).idle();
        }
    }

    private String cached() throws Exception {
        // The queue is kept under the app's files directory. An empty string means that everything
        // queued has been sent.
        File file = new File(app.getFilesDir(), "br_cached_" + app.getPackageName());
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static String received(int i, String key) throws Exception {
        return StatsServer.received.get(i).getString(key);
    }

    @Before
    public void setUp() throws Exception {
        // received is static, so it is cleared before each test to keep the counts per test.
        StatsServer.received.clear();
        StatsServer.start();
    }

    @After
    public void tearDown() throws Exception {
        StatsServer.stop();
        // The helper outlives the test: end its thread, and the loops still queued there, so the next test starts a new one.
        for (HandlerThread t : agentThreads()) {
            t.quit();
            t.join();
        }
    }

    @Test
    public void eventsReachStandInAndOkEmptiesCache() throws Exception {
        BrAgent.brInit(app, "org1");
        // Set after brInit, so the value that brInit reads does not replace it.
        conf.setReportPolicy(3);
        BrAgent.onEvent(app, "login");
        BrAgent.onPageStart(app, "home");
        BrAgent.onPageEnd(app, "home", "main", "u1");
        idle();
        // Three calls produce two requests: the onPageStart and onPageEnd pair arrives as one page
        // request carrying name and uid.
        assertEquals(2, StatsServer.received.size());
        assertEquals("login", received(0, "event_id"));
        assertEquals("org1", received(0, "org_id"));
        assertEquals(BrAgent.getGid(app), received(0, "gid"));
        assertEquals("home", received(1, "name"));
        assertEquals("u1", received(1, "uid"));
        assertEquals("", cached());
    }

    @Test
    public void manifestIntervalDrivesEachPass() throws Exception {
        conf.setReportPolicy(1);
        conf.setReportIntervalMillis(30000);
        BrAgent.brInit(app, "org1");
        // brInit has replaced the values set above with the manifest's policy 2 and its 10000 ms
        // interval.
        assertEquals(2, conf.getReportPolicy());
        assertEquals(10000, conf.getReportIntervalMillis());
        for (String event : new String[]{"a", "b"}) {
            BrAgent.onEvent(app, event);
            idle();
            // 9000 ms is short of the 10000 ms interval, so the event must still be cached. The
            // next 1000 ms reaches the interval, and that pass sends the queue and empties it.
            ShadowSystemClock.advanceBy(Duration.ofMillis(9000));
            idle();
            assertFalse(cached().isEmpty());
            ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
            idle();
            assertEquals(event, received(StatsServer.received.size() - 1, "event_id"));
            assertEquals("", cached());
        }
    }

    @Test
    public void fullCacheStartsQueueAgainWithDotTime() throws Exception {
        BrAgent.brInit(app, "org1");
        idle();
        // With a limit of 2, the third event overflows the cache. Only c arrives, so the full
        // queue is dropped and starts again with the new request.
        conf.setCachedRequestLimit(2);
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the time must still use a dot and
        // exactly three decimals, such as 12.345.
        Locale.setDefault(Locale.GERMANY);
        try {
            for (String event : new String[]{"a", "b", "c"}) {
                BrAgent.onEvent(app, event);
            }
            idle();
            ShadowSystemClock.advanceBy(Duration.ofMillis(10000));
            idle();
        } finally {
            conf.setCachedRequestLimit(1000);
            Locale.setDefault(locale);
        }
        assertEquals(1, StatsServer.received.size());
        assertEquals("c", received(0, "event_id"));
        assertTrue(received(0, "time").matches("\\d+\\.\\d{3}"));
    }

    @Test
    public void refusedOrFailedSendKeepsQueueForNextPass() throws Exception {
        // With the server down the send fails, and event a stays cached.
        StatsServer.stop();
        BrAgent.brInit(app, "org1");
        conf.setReportPolicy(3);
        BrAgent.onEvent(app, "a");
        idle();
        assertTrue(cached().contains("\"a\""));
        StatsServer.start();
        // A second brInit, here with an empty org id, runs a pass that sends the queued a.
        BrAgent.brInit(app, "");
        idle();
        assertEquals(1, StatsServer.received.size());
        assertEquals("a", received(0, "event_id"));
        conf.setReportPolicy(3);
        BrAgent.onEvent(app, "b");
        idle();
        // After brInit with the empty org id, b is not received and stays cached.
        assertEquals(1, StatsServer.received.size());
        assertTrue(cached().contains("\"b\""));
    }

    @Test
    public void activityDurationsOnlyWhileTracked() throws Exception {
        BrAgent.brInit(app, "org1");
        conf.setReportPolicy(3);
        try {
            // Tracking is off for the first resume and pause pair and on for the second, so only
            // the second yields an activity request, named after the context's class.
            for (boolean track : new boolean[]{false, true}) {
                BrAgent.openActivityDurationTrack(track);
                BrAgent.onResume(app);
                BrAgent.onPause(app, "main", "u1");
            }
        } finally {
            // Restored in finally because the tracking setting outlives the test.
            BrAgent.openActivityDurationTrack(true);
        }
        idle();
        assertEquals(1, StatsServer.received.size());
        assertEquals("activity", received(0, "type"));
        assertEquals(app.getClass().getName(), received(0, "name"));
    }

    @Test
    public void fraudAnswersReachCallBack() throws Exception {
        BrAgent.brInit(app, "org1");
        FraudInfo info = new FraudInfo();
        info.event = "loan";
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            BrAgent.onFraud(app, info, answers::add);
            idle();
        }
        assertEquals(2, answers.size());
        JSONObject first = new JSONObject(answers.get(0)).getJSONArray("results").getJSONObject(0);
        JSONObject second = new JSONObject(answers.get(1)).getJSONArray("results").getJSONObject(0);
        // The second answer holds a single result, so the first request left the queue once its
        // reply came back.
        assertEquals(1, new JSONObject(answers.get(1)).getJSONArray("results").length());
        assertEquals("loan", second.getString("event"));
        assertEquals(BrAgent.getGid(app), second.getString("gid"));
        // times grows by one with each fraud request from the same gid.
        assertEquals(first.getInt("times") + 1, second.getInt("times"));
    }

    @Test
    public void uncaughtErrorIsCachedAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handed = new ArrayList<>();
        // A recording handler is installed before onError, so the agent's handler has one to pass
        // errors on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        try {
            BrAgent.brInit(app, "org1");
            idle();
            // Invoking the default handler after onError must both cache the error and hand the
            // same Throwable on to the recorder.
            BrAgent.onError(app);
            RuntimeException boom = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, handed.get(0));
            assertTrue(cached().contains("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
