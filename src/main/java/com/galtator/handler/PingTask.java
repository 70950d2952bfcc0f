/*
 * Runs one system ping in the background with the size, timeout and target from a PingConfig. On
 * the main thread it then updates the running counters in that config and reports a JSON result or
 * error through its callback. The config carries state across rounds: success, fail and executed
 * counts, summed time, average and loss. While executedTimes is below loopCount, onPostExecute
 * sends PingLoopHandler an empty message 1000 ms later. onPreExecute cancels a round once the
 * count is reached.
 */
package com.galtator.handler;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class PingTask extends AsyncTask {

    Context mContext = null;

    PingConfig config = null;

    /**
     * Ping's stdout lines, joined without separators. onPostExecute searches this text for "ttl"
     * and "time".
     */
    private String output = null;

    // 错误信息
    private String errorMessage = "";
    // 错误代码
    private int errorCode = -1;

    /**
     * Built with this task in the constructor, and used only to schedule the next round.
     */
    private PingLoopHandler loopHandler = null;

    @Override
    protected final Object doInBackground(Object... arg0) {
        // Runs on a background thread. The Boolean from executePing is the result that
        // onPostExecute unboxes.
        return executePing();
    }

    @Override
    protected final void onPostExecute(Object result) {

        Boolean isOK = (Boolean) result;

        try {
            if (isOK) {
                config.successTimes++;
                config.executedTimes++;

                Log.d("PingTask", output);

                // Keeps the output from the first "ttl" on, e.g. "...icmp_seq=1 ttl=57 time=12.3
                // ms" leaves "ttl=57 time=12.3 ms" in config.ttl. With no "ttl", config.ttl keeps
                // its previous value.
                int index = output.indexOf("ttl");

                if (index != -1) {
                    config.ttl = output.substring(index);
                }

                index = -1;

                String ttlText = "";

                if (config.ttl != null && config.ttl.length() > 0) {
                    index = config.ttl.indexOf("time");
                }
                if (index != -1) {
                    // ttlText is the text before "time", for example "ttl=57 ". Removing non-digits
                    // below leaves "57".
                    ttlText = config.ttl.substring(0, index);
                    // index + 5 skips "time=" and the value runs to the first " ms": in "ttl=57
                    // time=12.3 ms", "time" is at 7, so 12..16 gives 12.3. Without "time",
                    // config.time keeps its previous value.
                    config.time = Double.valueOf(config.ttl.substring(index + 5, config.ttl.indexOf(" ms")));
                }

                // The average divides the running sum by successes, e.g. a sum of 30.0 over 3
                // successes gives "10.00 ms".
                config.sumTime += config.time;

                if (config.sumTime > 0) {

                    if (config.successTimes > 0) {
                        config.avgTime = String.format("%.2f ms", config.sumTime / config.successTimes);
                    }
                }

                JSONObject obj = new JSONObject();

                obj.put("status", true);
                obj.put("time", config.time);
                obj.put("sumtime", config.sumTime);
                obj.put("avgtime", config.avgTime);
                obj.put("successtimes", config.successTimes);
                obj.put("failtimes", config.failTimes);
                // Loss is a percentage of all rounds so far, e.g. 1 failure in 4 rounds gives
                // 25.0. It is computed after successTimes++, so the divisor is at least 1.
                config.pingLoss = (Double.valueOf(config.failTimes) / Double
                        .valueOf((config.successTimes + config.failTimes))) * 100;
                obj.put("pingloss", config.pingLoss);
                // Removes every non-digit, so "ttl=57 " becomes "57". ttlText stays empty when no
                // "time" was found.
                ttlText = Pattern.compile("[^0-9]").matcher(ttlText).replaceAll("");
                // 获取ttl
                obj.put("ttl", ttlText);

                // Each round's report passes keep false.
                config.callback.success(obj, false);

            } else {

                config.failTimes++;

                // Computed after failTimes++, so the divisor is at least 1. The error result built
                // below has no pingloss key.
                config.pingLoss = (Double.valueOf(config.failTimes) / Double
                        .valueOf((config.successTimes + config.failTimes))) * 100;

                config.executedTimes++;

                JSONObject obj = new JSONObject();

                obj.put("status", false);
                obj.put("time", 0);
                obj.put("sumtime", config.sumTime);
                obj.put("avgtime", config.avgTime);
                obj.put("successtimes", config.successTimes);
                obj.put("failtimes", config.failTimes);
                obj.put("ttl", "");

                JSONObject error = new JSONObject();

                // Codes come from executePing: 1 nonzero exit, 2 unknown host, 3 other I/O error,
                // 4 interrupted, 5 no output read.
                error.put("code", this.errorCode);
                error.put("msg", this.errorMessage);
                
                config.callback.error(obj, error, false);

            }

            // Both branches raise executedTimes first. With loopCount 3, messages go out after
            // rounds 1 and 2 but not after round 3.
            if (config.executedTimes < config.loopCount) {

                loopHandler.sendEmptyMessageDelayed(0, 1000);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("PingTask", e.getMessage());
        }
    }

    public PingTask(Context context, PingConfig config) {

        mContext = context;
        this.config = config;
        loopHandler = new PingLoopHandler(this);

    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();

    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Cancels a round that starts after the target count is reached. The error fields are
        // reset because they describe only the current round.
        if (config.executedTimes >= config.loopCount) {
            this.cancel(false);
        }

        errorMessage = "";
        errorCode = -1;
    }

    /**
     * Returns true only when ping exits 0 and printed at least one line. Each failure sets
     * errorCode and errorMessage and returns false.
     */
    private Boolean executePing() {
        boolean isOK = true;
        try {
            BufferedReader reader = null;

            Process p = null;

            Runtime r = Runtime.getRuntime();

            // -s passes the payload size string and -W the reply wait in seconds. The target is
            // its own argument, so no shell parses it.
            p = r.exec(new String[] {"ping", "-c", "1", "-s", config.size, "-W", String.valueOf(config.timeout), config.target});

            reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 8192);

            // Blocks this background thread until ping exits. stdout is read only after this
            // returns.
            int status = p.waitFor();

            if (status == 0) {
                String line = reader.readLine();

                while (line != null) {
                    output += line;
                    line = reader.readLine();
                }

                // With no lines read, output is still null, so the round fails with code 5.
                if (output == null || output.length() == 0) {
                    errorMessage = "无法读出数据";

                    errorCode = 5;
                    reader.close();
                    p.destroy();
                    isOK = false;

                }
            } else {

                errorMessage = "请求超时";

                errorCode = 1;

                isOK = false;
            }

            reader.close();
            p.destroy();

        }

        catch (UnknownHostException e) {
            // UnknownHostException is a subclass of IOException, so its handler must come before
            // the IOException one for code 2 to be reported.
            errorMessage = "未知主机地址 ";
            errorCode = 2;

            isOK = false;

            e.printStackTrace();

        }

        catch (IOException e) {
            errorMessage = "错误:连接失败";

            errorCode = 3;
            isOK = false;
            e.printStackTrace();
        }

        catch (InterruptedException e) {
            errorMessage = "连接中断 ";
            errorCode = 4;
            isOK = false;
            e.printStackTrace();
        }

        return isOK;
    }

}
