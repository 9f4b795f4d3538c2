/*
 * Shows the licence title and text through TextPageActivity, and createIntent returns the intent
 * that opens this page.
 */
package com.lorbevik.client.login;

import android.content.Context;
import android.content.Intent;

import com.lorbevik.client.R;

/**
 * The licences page, opened from Info app.
 */
public class LicenseActivity extends TextPageActivity {

    public LicenseActivity() {
        super(R.string.license_title, R.string.license_text);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LicenseActivity.class);
    }
}
