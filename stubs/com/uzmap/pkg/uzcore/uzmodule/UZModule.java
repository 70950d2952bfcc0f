/*
 * Stand-in for the app engine's module base class, which no registry serves: a module is built
 * on a web view and takes its Context.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    protected Context mContext;

    public UZModule(UZWebView webView) {
        mContext = webView.getContext();
    }

    public Context context() {
        return mContext;
    }
}
