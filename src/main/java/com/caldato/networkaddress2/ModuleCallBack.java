/*
 * Wraps a connection flag, or one or two string values under caller-chosen keys, into a JSONObject
 * and passes it to the module context's success callback with the keep flag false. JSON errors are
 * only printed, and then no reply is sent.
 */
package com.caldato.networkaddress2;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleCallBack {

    public static void callBack(UZModuleContext moduleContext, boolean isNetConnected) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", isNetConnected);
            moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void callBack(UZModuleContext moduleContext, String data, String key) {
        JSONObject ret = new JSONObject();
        try {
            ret.put(key, data);
            // Unlike the boolean overload, the string overloads check for a null context before
            // replying. The JSON object is built either way.
            if (moduleContext != null) {
                moduleContext.success(ret, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void callBack(UZModuleContext uzModuleContext, String url, String data, String key1, String key2) {
        JSONObject ret = new JSONObject();
        try {
            ret.put(key1, url);
            ret.put(key2, data);
            if (uzModuleContext != null) {
                uzModuleContext.success(ret, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
