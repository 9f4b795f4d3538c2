package com.lorbevik.client.login;

import android.content.Context;
import android.content.Intent;

import com.lorbevik.client.R;

/**
 * The data and privacy page, opened from the terms link of Login and Registration.
 */
public class DatiManagement extends TextPageActivity {

    public DatiManagement() {
        super(R.string.dati_management_title, R.string.dati_management_text);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, DatiManagement.class);
    }
}
