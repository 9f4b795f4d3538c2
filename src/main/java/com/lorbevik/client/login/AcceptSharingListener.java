/*
 * Handles the agree button of the data-sharing dialog built by PrivacyDialogListener. It shows the
 * activity's progress view and starts a SetUserPermissionTask for the held profile with permission
 * TRUE.
 */
package com.lorbevik.client.login;

import android.content.DialogInterface;

import com.lorbevik.client.auth.SetUserPermissionTask;

class AcceptSharingListener implements DialogInterface.OnClickListener {

    final PrivacyDialogListener privacyListener;

    AcceptSharingListener(PrivacyDialogListener listener) {
        this.privacyListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.privacyListener.activity.showProgress(true);
        new SetUserPermissionTask(this.privacyListener.activity, this.privacyListener.profile, Boolean.TRUE).execute();
    }

}
