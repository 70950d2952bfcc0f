/*
 * Carries each ping report out of a PingTask: success for a reply, error for a failed attempt.
 */
package com.galtator.handler;

import org.json.JSONObject;

/**
 * Receives the replies of a ping run, in the form the JS callback takes them.
 */
public interface JSCallBack {

    void success(JSONObject result, boolean isKeep);

    void error(JSONObject result, JSONObject error, boolean isKeep);
}
