/*
 * Answers JS calls from a UZModule host: each jsmethod_ method reads its arguments from a
 * UZModuleContext and replies through it, often via ModuleCallBack. IP address, connectivity and
 * network type come from NetUtils. The speed listener gives mHandler to NetWorkSpeedUtils, and
 * handler messages with what 100 are relayed as NetWorkSpeed to the context saved by the latest
 * listener call. Page titles come from loading the URL in a WebView created for the call.
 * jsmethod_ping runs the system ping synchronously on the calling thread. pingTest passes its
 * options to the shared PingHandler, which runs them in a PingTask.
 */
package com.caldato.networkaddress2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtator.handler.JSCallBack;
import com.galtator.handler.PingHandler;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkAddressModule extends UZModule {

    /**
     * Only the Log.e calls in jsmethod_ping and jsmethod_pingTest check this flag. It is set true
     * here and not reassigned in this class.
     */
    private boolean logErrors = true;
    // 网速
    private NetWorkSpeedUtils netWorkSpeedUtils;
    /**
     * Context of the most recent jsmethod_netWorkSpeedListener call. mHandler replies into it, so
     * a newer listener call redirects every later speed report.
     */
    private UZModuleContext netWorkSpeedContext;
    /**
     * Shared instance from PingHandler.getInstance. jsmethod_pingTest runs its pings through it.
     */
    private PingHandler pingHandler = null;

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the module. Messages with other what codes are ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:

                    // The value in msg.obj is sent as text under the key NetWorkSpeed. obj must be
                    // non-null, because toString is called on it.
                    ModuleCallBack.callBack(netWorkSpeedContext, msg.obj.toString(), "NetWorkSpeed");

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public NetworkAddressModule(UZWebView webview) {
        super(webview);
        // getInstance ignores its argument once an instance exists, so setmContext is needed to
        // point the shared handler at this module's context.
        pingHandler = PingHandler.getInstance(this.mContext);
        pingHandler.setmContext(mContext);

    }

    public void jsmethod_get(final UZModuleContext uzContext) {

        JSONObject ret = new JSONObject();
        try {

            // The reply is sent once under the key address, with the keep flag false.
            ret.put("address", NetUtils.getIpAddress());
            uzContext.success(ret, false);

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    public void jsmethod_isNetConnected(UZModuleContext moduleContext) {
        boolean isNetConnected = NetUtils.isNetConnected(context());
        ModuleCallBack.callBack(moduleContext, isNetConnected);
    }

    public void jsmethod_getNetworkType(final UZModuleContext moduleContext) {

        // The int type is sent as a string, e.g. 1 becomes "1" under the key type.
        int type = NetUtils.getNetworkType(context());
        ModuleCallBack.callBack(moduleContext, String.valueOf(type), "type");
    }

    public void jsmethod_netWorkSpeedListener(UZModuleContext moduleContext){
        // Each call stops the NetWorkSpeedUtils from the previous call and creates a new one.
        netWorkSpeedContext = moduleContext;
        if (netWorkSpeedUtils != null) {
            netWorkSpeedUtils.stopTask();
        }
        netWorkSpeedUtils = new NetWorkSpeedUtils(context(), mHandler);
        netWorkSpeedUtils.startShowNetSpeed();
    }

    /**
     * Only stops the task. The utils object and netWorkSpeedContext stay set, and this call's own
     * context gets no reply.
     */
    public void jsmethod_stopNetWorkSpeedListener(UZModuleContext moduleContext){
        if (netWorkSpeedUtils != null) {
            netWorkSpeedUtils.stopTask();
        }
    }


    /**
     * An empty url gives no reply at all. Otherwise the reply comes only if a finished page has a
     * non-empty title.
     */
    public void jsmethod_getTitleAndUrl(final UZModuleContext uzModuleContext) {

        String url = uzModuleContext.optString("url");

        if (!TextUtils.isEmpty(url)) {

            WebView webView = new WebView(context());

            webView.loadUrl(url);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Returning true keeps the WebView from loading any navigation the page starts
                    // on its own.
                    return true;
                }

                 @Override
                 public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Log.e("哈哈","恩");
                 }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    String title = view.getTitle();

                    if (!TextUtils.isEmpty(title)) {
                        // This url is the onPageFinished parameter, the page that finished, which
                        // shadows the requested url.
                        ModuleCallBack.callBack(uzModuleContext, url, title, "url", "title");
                    }
                    // The WebView is destroyed after the first finished page whether or not a
                    // title was found. With an empty title, the call never gets a reply.
                    view.destroy();
                }
            });
        }
    }

    public void jsmethod_ping(final UZModuleContext uzModuleContext) {
        try {
            String target = uzModuleContext.optString("target");
            if (TextUtils.isEmpty(target)) {
                // 如果传递的host参数为空，那么反回参数传递错误的错误信息
                JSONObject err = new JSONObject();
                // Code 6 marks an empty target. jsmethod_pingTest uses the same code and message.
                err.put("code", 6);
                err.put("msg", "JS传递的主机参数为空");
                uzModuleContext.error(null, err, true);

            } else {

                Runtime run = Runtime.getRuntime();
                Process proc = null;
                int status = -1;
                String errorMsg = null;
                try {
                    // Sends one echo (-c 1) with a 0.2 s interval and waits 1 s for a reply (-W
                    // 1). The target is passed as its own array element, so no shell parses it.
                    proc = run.exec(new String[] {"ping", "-c", "1", "-i", "0.2", "-W", "1", target});
                    // waitFor blocks the calling thread until ping exits. status stays -1 if exec
                    // or the wait throws.
                    status = proc.waitFor();
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                    if (logErrors) {
                        Log.e("PingModule", e.getMessage());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                    if (logErrors) {
                        Log.e("PingModule", e.getMessage());
                    }
                } finally {

                    // Runs on every path, so an interrupted wait does not leave the ping process
                    // behind.
                    if (proc != null) proc.destroy();
                }

                // Exit 0 means a reply came back. A nonzero exit with no exception, such as an
                // unreachable host, reports status false.
                if (status == 0) {

                    JSONObject result = new JSONObject();
                    result.put("status", true);

                    uzModuleContext.success(result, true);
                } else {

                    // An exception with a non-empty message is reported as code 99 with that
                    // message. One whose message is null or empty falls through to status false.
                    if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {

                        JSONObject error = new JSONObject();
                        error.put("code", 99);
                        error.put("msg", errorMsg);
                        uzModuleContext.error(null, error, true);
                    } else {
                        JSONObject result = new JSONObject();
                        result.put("status", false);
                        uzModuleContext.success(result, true);
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (logErrors) {
                Log.e("Ping", e.getMessage());
            }
        }

    }

    /**
     * Checks target the same way as jsmethod_ping. It then copies target, size, time and timeout
     * into one JSONObject for PingHandler.pingTest and forwards each result or error it reports,
     * with the keep flag it gives.
     */
    public void jsmethod_pingTest(final UZModuleContext moduleContext) {
        try {
            String target = moduleContext.optString("target");
            if (TextUtils.isEmpty(target)) {
                // 如果传递的host参数为空，那么反回参数传递错误的错误信息
                JSONObject err = new JSONObject();
                err.put("code", 6);
                err.put("msg", "JS传递的主机参数为空");
                moduleContext.error(null, err, true);

            } else {

                String size = moduleContext.optString("size");

                // optInt gives 0 when a key is absent, and PingHandler.pingTest treats 0 as unset
                // and keeps the PingConfig value.
                int loopCount = moduleContext.optInt("time");
                int timeout = moduleContext.optInt("timeout");

                // 设置参数
                JSONObject value = new JSONObject();

                value.put("target", target);
                value.put("size", size);
                value.put("time", loopCount);
                value.put("timeout", timeout);

                pingHandler.pingTest(value, new JSCallBack() {
                    @Override
                    public void success(JSONObject result, boolean isKeep) {

                        moduleContext.success(result, isKeep);
                    }

                    @Override
                    public void error(JSONObject result, JSONObject error, boolean isKeep) {

                        moduleContext.error(result, error, isKeep);
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();

            if (logErrors) {
                Log.e("PingModule", e.getMessage());
            }
        }
    }

}
