package com.lorbevik.client.login;

import android.content.DialogInterface;

import com.lorbevik.client.auth.SetUserPermissionTask;

/**
 * Declines sharing data with merchants. The login still goes ahead through the permission task.
 */
class DeclineSharingListener implements DialogInterface.OnClickListener {

    final PrivacyDialogListener outer;

    DeclineSharingListener(PrivacyDialogListener listener) {
        this.outer = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.outer.activity.showProgress(true);
        // The answer comes back to the activity's onResult.
        new SetUserPermissionTask(this.outer.activity, this.outer.profile, Boolean.FALSE).execute();
    }

}
