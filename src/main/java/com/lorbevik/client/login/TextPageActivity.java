/*
 * Shows a title and a text, both given by a subclass as string resource ids, over a layout whose
 * back button closes the page.
 */
package com.lorbevik.client.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbevik.client.R;
import com.lorbevik.client.listener.ThrottledClickListener;
import com.lorbevik.client.ui.base.BaseActivity;

/**
 * A plain page: a title, its text from a string resource, and the back button.
 */
public class TextPageActivity extends BaseActivity {

    private final int titleId;
    private final int textId;

    /**
     * The constructor is protected, so each subclass passes its two resource ids from its own
     * public no-argument constructor, which Android needs to create an activity.
     */
    protected TextPageActivity(int titleId, int textId) {
        this.titleId = titleId;
        this.textId = textId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, which returns null until then.
        setContentView(R.layout.activity_text_page);
        ((TextView) findViewById(R.id.title)).setText(titleId);
        ((TextView) findViewById(R.id.text)).setText(textId);
        findViewById(R.id.backButton).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                finish();
            }
        });
    }
}
