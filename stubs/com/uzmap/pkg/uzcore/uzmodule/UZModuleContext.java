/*
 * Stand-in for the app engine's context of one JS call, which no registry serves. It holds the
 * call's parameters, and hands each reply to the JS callback, which here prints it as one line.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

    private final JSONObject mParams;

    public UZModuleContext(JSONObject params) {
        mParams = params;
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public int optInt(String name) {
        return mParams.optInt(name);
    }

    public void success(JSONObject ret, boolean isKeep) {
        System.out.println("success " + ret);
    }

    public void error(JSONObject ret, JSONObject err, boolean isKeep) {
        System.out.println("error " + ret + " " + err);
    }
}
