/*
 * Holds a Context in a single shared instance and runs pings. ping runs one system ping
 * synchronously and answers a JSCallBack. pingTest fills a PingConfig from a JSON options object
 * and starts a PingTask with it. Callers obtain the instance through getInstance and can repoint
 * its context with setmContext. onClean drops the context.
 */
package com.galtator.handler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PingHandler {

    private Context mContext = null;

    /**
     * Assigned by the constructor. getInstance creates an instance only while this is null.
     */
    private static PingHandler sInstance = null;

    private PingHandler(Context context) throws Exception {

        if (sInstance != null) {
            throw new Exception("PingHandler cann't be Initializated");
        }

        mContext = context;
        sInstance = this;
    }

    public void setmContext(Context mContext) {
        this.mContext.equals(mContext);
        // Later PingTask runs receive this context.
        this.mContext = mContext;
    }

    /**
     * Creates the instance lazily on the first call. Later calls ignore context and return the
     * same object.
     */
    public static PingHandler getInstance(Context context) {

        if (sInstance == null) {
            try {
                sInstance = new PingHandler(context);

            } catch (Exception e) {

                e.printStackTrace();

                Log.e("PingHandler", e.getMessage());

            }
        }
        return sInstance;
    }

    /**
     * Same steps as jsmethod_ping in the module, but reports through the JSCallBack. Exit 0 gives
     * status true, an exception message gives code 99, and otherwise it gives status false; each
     * reply passes keep true.
     */
    public void ping(String host, JSCallBack callBack) {

        try {

            Runtime run = Runtime.getRuntime();
            Process proc = null;
            int status = -1;
            String errorMsg = null;
            try {
                proc = run.exec(new String[] {"ping", "-c", "1", "-i", "0.2", "-W", "1", host});
                status = proc.waitFor();
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg = e.getMessage();
                Log.e("PingHandler", e.getMessage());
            } catch (InterruptedException e) {
                e.printStackTrace();
                errorMsg = e.getMessage();
                Log.e("PingHandler", e.getMessage());
            } finally {

                if (proc != null) proc.destroy();

            }

            if (status == 0) {

                JSONObject result = new JSONObject();
                result.put("status", true);
                callBack.success(result, true);
            } else {

                if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {

                    JSONObject error = new JSONObject();
                    error.put("code", 99);
                    error.put("msg", errorMsg);
                    callBack.error(null, error, true);
                } else {
                    JSONObject result = new JSONObject();
                    result.put("status", false);
                    callBack.success(result, true);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("PingHandler", e.getMessage());
        }

    }

    public void pingTest(JSONObject value, JSCallBack callback) {
        PingConfig config = new PingConfig();

        config.target = value.optString("target");

        // An empty or absent size becomes "64". time and timeout override PingConfig only when
        // positive, so time 0 keeps its loopCount.
        String size = value.optString("size");

        if (TextUtils.isEmpty(size)) {
            size = "64";
        }

        config.size = size;

        int time = value.optInt("time");

        if (time > 0) {
            config.loopCount = time;
        }

        int timeout = value.optInt("timeout");

        if (timeout > 0) {
            config.timeout = timeout;
        }

        // 如果size没有定义，那么用发送64字节的size
        if (TextUtils.isEmpty(config.size)) {
            config.size = "64";
        }
        config.callback = callback;

        PingTask pingTask = new PingTask(mContext, config);

        // execute only schedules the task, so pingTest returns before any result. Results reach
        // callback later, through config.
        pingTask.execute();
    }

    public void onClean() {

        mContext = null;
    }
}
