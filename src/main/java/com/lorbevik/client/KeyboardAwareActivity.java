/*
 * Base activity that works out whether the soft keyboard is showing from layout changes of the
 * view with id container. It reports each result twice: through the overridable hooks and as a
 * local broadcast. A subclass calls attachKeyboardListener once its layout is set. From then on
 * the listener runs on every global layout pass, and onDestroy removes it if it was attached.
 */
package com.lorbevik.client;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class KeyboardAwareActivity extends AppCompatActivity {

    /**
     * Null until the first layout pass; from then on it is fixed as the height gap that means no
     * keyboard.
     */
    private Integer keyboardBaseHeight;
    private boolean listenerAttached = false;

    private ViewGroup container;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The first measured difference is taken as the baseline without keyboard
            if (keyboardBaseHeight == null) {
                keyboardBaseHeight = container.getRootView().getHeight() - container.getHeight();
            }

            // Example: a root of 1920 and a container of 1800 on the first pass set the baseline
            // to 120; a later container of 1000 gives a gap of 920, which is above the baseline.
            int heightDiff = container.getRootView().getHeight() - container.getHeight();
            int contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(KeyboardAwareActivity.this);
            // Runs on every layout pass, so the hidden hook and broadcast repeat each time the
            // layout changes while no keyboard is showing.
            if (heightDiff <= keyboardBaseHeight) {
                onKeyboardHidden();
                bm.sendBroadcast(new Intent("KeyboardWillHide"));
            } else {
                // Subtracts the content view's top offset, so a gap of 920 with a top of 72
                // reports a keyboard height of 848.
                int keyboardHeight = heightDiff - contentTop;
                onKeyboardShown(keyboardHeight);
                Intent showIntent = new Intent("KeyboardWillShow");
                showIntent.putExtra("KeyboardHeight", keyboardHeight);
                bm.sendBroadcast(showIntent);
            }
        }
    };

    protected void onKeyboardHidden() {
        // Hook for subclasses, called when the keyboard is hidden
    }
    protected void onKeyboardShown(int height) {
        // Hook for subclasses, called with the keyboard height when the keyboard is shown
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listenerAttached) {
            container.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }
    }

    protected void attachKeyboardListener() {
        if (listenerAttached) {
            return;
        }
        // The current content view must contain R.id.container, so call this only after
        // setContentView.
        container = findViewById(R.id.container);
        container.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        listenerAttached = true;
    }
}
