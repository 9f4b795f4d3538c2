package com.lorbevik.client.login;

import android.content.DialogInterface;

import com.lorbevik.client.auth.SetUserPermissionTask;

/**
 * Agrees to sharing data with merchants, then continues the login.
 */
class AcceptSharingListener implements DialogInterface.OnClickListener {

    final PrivacyDialogListener outer;

    AcceptSharingListener(PrivacyDialogListener listener) {
        this.outer = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.outer.activity.showProgress(true);
        // The answer comes back to the activity's onResult.
        new SetUserPermissionTask(this.outer.activity, this.outer.profile, Boolean.TRUE).execute();
    }

}
