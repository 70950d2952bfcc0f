/*
 * Lets NetworkAddressModule's JS methods be tried from the command line under Robolectric; replies
 * print rather than being checked. Reflection means a new jsmethod needs no change here.
 */
package com.caldato.networkaddress2;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Plays the engine's part: builds the module on a web view and maps each JS call in the system
 * property js, "NAME {params}" separated by ";", to jsmethod_NAME. After each call it runs the
 * main looper for a few seconds so that later replies print.
 *
 * mvn -q test -Dtest=ModuleExample -Djs='ping {"target":"127.0.0.1"}; get'
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadShadowWebView.class)
public class ModuleExample {

    @Test
    public void run() throws Exception {
        NetworkAddressModule module = new NetworkAddressModule(new UZWebView(RuntimeEnvironment.getApplication()));
        // An empty property, or an empty piece between semicolons, fails the match below because
        // \w+ needs a character, so it is skipped.
        for (String call : System.getProperty("js", "").split(";")) {
            // Group 1 is the method name and group 2 the rest, trimmed: " ping {...}" gives "ping"
            // and "{...}", while "get" gives "get" and "".
            Matcher m = Pattern.compile("\\s*(\\w+)\\s*(.*?)\\s*").matcher(call);
            if (!m.matches()) {
                continue;
            }
            // A call without parameters gets "{}" so that JSONObject is not handed empty text.
            String params = m.group(2).isEmpty() ? "{}" : m.group(2);
            System.out.println("> " + m.group(1) + " " + params);
            // getMethod finds only public methods taking exactly one UZModuleContext; an unknown
            // name throws NoSuchMethodException and ends the run.
            NetworkAddressModule.class.getMethod("jsmethod_" + m.group(1), UZModuleContext.class)
                    .invoke(module, new UZModuleContext(new JSONObject(params)));
            // Five seconds of real time lets replies from background work, such as pingTest's,
            // print before the next call starts.
            Replies.runLooper(5000);
        }
    }
}
