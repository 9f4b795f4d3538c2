/*
 * Base for the app's activities: it locks portrait orientation in onCreate, shows long snackbars
 * over the content view, and toggles a progress overlay with id progress. The overlay is looked up
 * in onResume, so showProgress and hideProgress do nothing before the first resume or when the
 * layout lacks that view.
 */
package com.lorbevik.client.ui.base;

import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.lorbevik.client.R;

public class BaseActivity extends AppCompatActivity {

    private View progressView;

    public void showSnackbar(String message) {
        Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Tints the spinner by color name: Light-blue, Red and Orange map to their colors, and any
     * other name keeps the default progress color. The overlay is then brought to the front so it
     * covers sibling views.
     */
    public void showProgress(String color) {
        int colorInt = ContextCompat.getColor(this, R.color.progress);

        if (color.equals("Light-blue")) {
            colorInt = ContextCompat.getColor(this, R.color.blue);
        } else if (color.equals("Red")) {
            colorInt = ContextCompat.getColor(this, R.color.red);
        } else if (color.equals("Orange")) {
            colorInt = ContextCompat.getColor(this, R.color.orange);
        }

        if (progressView != null) {
            ProgressBar progressBar = progressView.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
            progressView.setVisibility(View.VISIBLE);
            progressView.bringToFront();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("AAAAA", ": " + progressView);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onResume() {
        super.onResume();

        progressView = findViewById(R.id.progress);
    }

    public void hideProgress() {
        // Can be called off the main thread because the change is posted to the UI thread; it is
        // skipped once the activity is finishing.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
