/*
 * Records every reply a module sends instead of printing it, so tests can count and inspect the
 * replies. await and runLooper advance the main looper in 50 ms steps and also sleep. The sleep
 * gives work on other threads real time to finish, and whatever that work posts to the main looper
 * then runs.
 */
package com.caldato.networkaddress2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JS call's context that keeps its replies: each result (null for none) and each error.
 */
public class Replies extends UZModuleContext {

    public final List<JSONObject> results = new ArrayList<>();

    public final List<JSONObject> errors = new ArrayList<>();

    public Replies(String params) throws JSONException {
        super(new JSONObject(params));
    }

    @Override
    public void success(JSONObject ret, boolean isKeep) {
        results.add(ret);
    }

    @Override
    public void error(JSONObject ret, JSONObject err, boolean isKeep) {
        // The result of an error also goes into results, so results.size() counts every reply, and
        // await counts errors too.
        results.add(ret);
        errors.add(err);
    }

    /** Runs the main looper until count replies came, or for 10 s of real time. */
    public Replies await(int count) throws InterruptedException {
        // The loop is capped at 200 steps of 50 ms, or 10 s. If count is not reached by then, it
        // still returns and leaves the assertion to fail.
        for (int i = 0; i < 200 && results.size() < count; i++) {
            runLooper(50);
        }
        return this;
    }

    /** Runs the main looper for millis of real time, its clock keeping pace. */
    public static void runLooper(long millis) throws InterruptedException {
        // millis is rounded up to whole 50 ms steps: 120 runs 3 steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
