/*
 * Handles the agree button of the terms dialog that LoginActivity shows when a profile has no
 * privacy permission. It opens a second, non-cancelable dialog asking whether to share
 * registration data with merchants. Its buttons go to AcceptSharingListener or
 * DeclineSharingListener, which read this object's activity and profile fields to start
 * SetUserPermissionTask.
 */
package com.lorbevik.client.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.api.model.UserProfile;

import com.lorbevik.client.R;

class PrivacyDialogListener implements DialogInterface.OnClickListener {

    final LoginActivity activity;
    final LayoutInflater inflater;
    final UserProfile profile;

    PrivacyDialogListener(LoginActivity activity, LayoutInflater inflater, UserProfile profile) {
        this.activity = activity;
        this.inflater = inflater;
        this.profile = profile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
        // The same layout as the first dialog is inflated again, with only the statement text
        // replaced.
        View dialogView = this.inflater.inflate(R.layout.registration_privacy_dialog, null);
        TextView statement = (TextView) dialogView.findViewById(R.id.privacy_statement);
        statement.setText("Vuoi ricevere premi e/o promozioni dai tuoi esercenti?\nAcconsenti a trasmettere loro i tuoi dati di registrazione e accetta le privacy policy");

        alertDialog.setTitle("Condivisione dati")
                .setView(dialogView)
                .setPositiveButton(R.string.agree, new AcceptSharingListener(this))
                .setNegativeButton(R.string.disagree, new DeclineSharingListener(this));
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

}
