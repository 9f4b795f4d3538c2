package com.lorbevik.client.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Usefull OnClickListener subclass that helps to avoid performing concurrent clicks
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    /* A custom threshold */
    private static final long CLICK_THRESHOLD = 700L;

    private long lastClickTime = 0;

    @Override
    public final void onClick(View view) {
        long currentTime = SystemClock.elapsedRealtime();
        // A click is dropped if it comes within 700 ms of the last accepted one. For example,
        // accepted at 1000, ignored at 1500, accepted at 1701.
        if (currentTime - lastClickTime > CLICK_THRESHOLD) {
            lastClickTime = currentTime;
            onThrottledClick(view);

        }
    }

    /**
     * On Throttled click
     * @param view clicked view
     * */
    public abstract void onThrottledClick(View view);
}
