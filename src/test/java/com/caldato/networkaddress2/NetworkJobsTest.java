/*
 * Checks NetworkAddressModule's network jobs under Robolectric. Each test calls a jsmethod with a
 * Replies context and reads what it received. Robolectric's shadows of ConnectivityManager and
 * TrafficStats set the active network and the received-byte count. idleFor moves the main looper's
 * clock, so the speed listener's one-second posts fire without real waiting. PageLoadShadowWebView
 * lets getTitleAndUrl's page load complete.
 */
package com.caldato.networkaddress2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadShadowWebView.class)
public class NetworkJobsTest {

    private Context context;

    private NetworkAddressModule module;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A new module for each test keeps one test's listeners and state from reaching the next.
        module = new NetworkAddressModule(new UZWebView(context));
    }

    private void idleSeconds(int seconds) {
        // idleFor advances the looper's clock and runs whatever falls due within that span, while
        // no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void getRepliesAnAddressOfThisMachine() throws Exception {
        Replies replies = new Replies("{}");
        module.jsmethod_get(replies);

        String address = replies.results.get(0).getString("address");
        boolean found = false;
        // Interfaces come from the machine running the test, so the expected address is found by
        // the same kind of walk rather than fixed in the test.
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                // The |= keeps found true once any non-loopback address matches the reply.
                found |= a.getHostAddress().equals(address) && !a.isLoopbackAddress();
            }
        }
        assertTrue(address, found);
    }

    @Test
    public void connectionAndTypeFollowTheActiveNetwork() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The type of Robolectric's default active network is read, not assumed, and then compared
        // with the reply.
        int defaultType = manager.getActiveNetworkInfo().getType();

        Replies connected = new Replies("{}");
        module.jsmethod_isNetConnected(connected);
        Replies type = new Replies("{}");
        module.jsmethod_getNetworkType(type);
        assertTrue(connected.results.get(0).getBoolean("status"));
        // The module replies with the type as text, so the expected int is turned into a string.
        assertEquals(String.valueOf(defaultType), type.results.get(0).getString("type"));

        // From here getActiveNetworkInfo returns this Wi-Fi info, so getNetworkType must now reply
        // with TYPE_WIFI.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Replies wifi = new Replies("{}");
        module.jsmethod_getNetworkType(wifi);
        assertEquals(String.valueOf(ConnectivityManager.TYPE_WIFI), wifi.results.get(0).getString("type"));

        // With no active network, both methods take their null branch: status is false and type is
        // "-1".
        shadowOf(manager).setActiveNetworkInfo(null);
        Replies none = new Replies("{}");
        module.jsmethod_isNetConnected(none);
        Replies noType = new Replies("{}");
        module.jsmethod_getNetworkType(noType);
        assertEquals(false, none.results.get(0).getBoolean("status"));
        assertEquals("-1", noType.results.get(0).getString("type"));
    }

    @Test
    public void speedListenerRepliesEachSecondUntilStopped() throws Exception {
        // The listener reads this count as its baseline when it starts.
        ShadowTrafficStats.setTotalRxBytes(1024);
        Replies replies = new Replies("{}");
        module.jsmethod_netWorkSpeedListener(replies);

        // 12 KiB arrive before the first tick: (13312 - 1024) * 1000 / 1000 / 1024 = 12.
        ShadowTrafficStats.setTotalRxBytes(1024 + 12 * 1024);
        idleSeconds(1);
        // The second tick sees no new bytes since the first, so it reports "0 kb/s".
        idleSeconds(1);
        assertEquals(2, replies.results.size());
        assertEquals("12 kb/s", replies.results.get(0).getString("NetWorkSpeed"));
        assertEquals("0 kb/s", replies.results.get(1).getString("NetWorkSpeed"));

        module.jsmethod_stopNetWorkSpeedListener(new Replies("{}"));
        // Three more seconds bring no reply, which shows that stopping removed the pending repost.
        idleSeconds(3);
        assertEquals(2, replies.results.size());
    }

    @Test
    public void getTitleAndUrlRepliesOnceThePageLoads() throws Exception {
        Replies replies = new Replies("{\"url\":\"http://localhost/a\"}");
        module.jsmethod_getTitleAndUrl(replies);
        Replies empty = new Replies("{\"url\":\"\"}");
        // An empty url must bring no reply at all, checked below.
        module.jsmethod_getTitleAndUrl(empty);
        // The page-load callbacks are posted to the main looper, so idling runs them before the
        // assertions.
        idleSeconds(1);

        assertEquals(1, replies.results.size());
        assertEquals("http://localhost/a", replies.results.get(0).getString("url"));
        // The title equals the url because the shadow web view gives the URL as the page title.
        assertEquals("http://localhost/a", replies.results.get(0).getString("title"));
        assertEquals(0, empty.results.size());
    }
}
