/*
 * Shows the terms and conditions through TextPageActivity, and createIntent returns the explicit
 * intent that starts this page.
 */
package com.lorbevik.client.login;

import android.content.Context;
import android.content.Intent;

import com.lorbevik.client.R;

/**
 * The terms and conditions page, opened from Settings.
 */
public class TermsConditionsSettings extends TextPageActivity {

    public TermsConditionsSettings() {
        super(R.string.terms_conditions_title, R.string.terms_conditions_text);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, TermsConditionsSettings.class);
    }
}
