/*
 * Stand-in for the app engine's web view, which no registry serves. It only holds the app's
 * Context, which the engine hands on to each module built on it.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {

    private final Context mContext;

    public UZWebView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
