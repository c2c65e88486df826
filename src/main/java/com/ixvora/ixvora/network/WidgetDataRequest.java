/*
 * Holds the context for one settings fetch; each call to start runs WidgetDataRunnable on a new
 * thread.
 */
package com.ixvora.ixvora.network;

import android.content.Context;

public class WidgetDataRequest {

    Context context;

    public WidgetDataRequest(Context context) {
        super();
        this.context = context;
    }

    public void start() {
        Thread t = new Thread(new WidgetDataRunnable(this));
        t.start();
    }
}
