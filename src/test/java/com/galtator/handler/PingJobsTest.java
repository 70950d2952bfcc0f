package com.galtator.handler;

import static org.junit.Assert.assertEquals;

import com.caldato.networkaddress2.NetworkAddressModule;
import com.caldato.networkaddress2.Replies;
import com.uzmap.pkg.uzcore.UZWebView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pings loopback only. */
@RunWith(RobolectricTestRunner.class)
public class PingJobsTest {

    private NetworkAddressModule module;

    @Before
    public void setUp() {
        module = new NetworkAddressModule(new UZWebView(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void pingRepliesStatusTrueForLoopback() throws Exception {
        Replies replies = new Replies("{\"target\":\"127.0.0.1\"}");
        // The result is read without await, so ping must reply before it returns.
        module.jsmethod_ping(replies);

        assertEquals(true, replies.results.get(0).getBoolean("status"));
    }

    @Test
    public void pingTestReportsEachPing() throws Exception {
        // "time" sets the number of pings, here 2.
        Replies replies = new Replies("{\"target\":\"127.0.0.1\",\"time\":2}");
        module.jsmethod_pingTest(replies);
        replies.await(2);

        assertEquals(2, replies.results.size());
        assertEquals(0, replies.errors.size());
        // The counters in the second report cover both attempts.
        assertEquals(2, replies.results.get(1).getInt("successtimes"));
        // ttl is kept as text, so it is compared as a string.
        assertEquals("64", replies.results.get(1).getString("ttl"));
    }

    @Test
    public void emptyTargetGivesCodeSix() throws Exception {
        Replies ping = new Replies("{\"target\":\"\"}");
        module.jsmethod_ping(ping);
        Replies pingTest = new Replies("{\"target\":\"\"}");
        // Both errors are read at once, without await, so the empty target is rejected before any
        // ping starts.
        module.jsmethod_pingTest(pingTest);

        // Both methods must give the same code for an empty target.
        assertEquals(6, ping.errors.get(0).getInt("code"));
        assertEquals(6, pingTest.errors.get(0).getInt("code"));
    }

    @Test
    public void pingTestWithoutTimeRunsTheDefaultCount() throws Exception {
        Replies replies = new Replies("{\"target\":\"127.0.0.1\"}");
        module.jsmethod_pingTest(replies);
        // Waiting for one report more than the default count of 4 uses the full 10 s, so an extra
        // attempt would be caught.
        replies.await(5);

        // Comparing with a fresh PingConfig keeps the test in step with the default count.
        assertEquals(new PingConfig().loopCount, replies.results.size());
    }

    @Test
    public void countersAverageAndLossOverRepliesAndFailures() throws Exception {
        final Replies replies = new Replies("{}");
        PingConfig config = new PingConfig();
        config.target = "127.0.0.1";
        config.loopCount = 3;
        // The callback forwards into Replies, so await works without going through the module.
        config.callback = new JSCallBack() {
            @Override
            public void success(JSONObject result, boolean isKeep) {
                replies.success(result, isKeep);
            }

            @Override
            public void error(JSONObject result, JSONObject error, boolean isKeep) {
                replies.error(result, error, isKeep);
            }
        };

        // Loopback replies to a 64-byte payload and not to one over 65507 bytes. Each size is set
        // before the loop handler starts the next attempt, a second later.
        String[] sizes = {"64", "70000", "64"};
        config.size = sizes[0];
        // Only the first task is started here; PingLoopHandler starts the later ones on the same
        // config.
        new PingTask(RuntimeEnvironment.getApplication(), config).execute();
        for (int attempt = 1; attempt <= 3; attempt++) {
            replies.await(attempt);
            // attempt % 3 gives "70000" for the second attempt and "64" for the third; after the
            // third report, sizes[0] is set, but no attempt uses it because loopCount is 3.
            config.size = sizes[attempt % 3];
        }
        // Two more seconds let any fourth attempt show up in the size check below.
        Replies.runLooper(2000);
        List<JSONObject> reports = replies.results;

        assertEquals(3, reports.size());
        assertEquals(2, config.successTimes);
        assertEquals(1, config.failTimes);
        // The single failed attempt carries code 1 in its error.
        assertEquals(1, replies.errors.get(0).getInt("code"));
        // The second report already counts the failure.
        assertEquals(1, reports.get(1).getInt("failtimes"));
        // Loss is a percentage: 1 failure in 3 attempts gives 100 / 3, about 33.33.
        assertEquals(100.0 / 3, reports.get(2).getDouble("pingloss"), 1e-9);
        // The average is sumTime over the 2 successes, formatted with two decimals: a sumTime of
        // 0.1 gives "0.05 ms".
        assertEquals(String.format("%.2f ms", config.sumTime / 2), reports.get(2).getString("avgtime"));
        // The failed attempt adds nothing to sumTime, so sumTime is just the times of the first
        // and third reports.
        assertEquals(reports.get(0).getDouble("time") + reports.get(2).getDouble("time"), config.sumTime, 1e-9);
    }
}
