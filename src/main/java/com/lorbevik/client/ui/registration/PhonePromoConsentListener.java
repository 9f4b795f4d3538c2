/*
 * Phone-number counterpart of EmailPromoConsentListener, run when the terms dialog's agree button
 * is pressed. It shows the non-cancelable promotion-consent dialog, and both of its buttons create
 * the user record. The fields are package-visible so that PhoneAcceptPromoListener and
 * PhoneDeclinePromoListener can read the activity and credentials.
 */
package com.lorbevik.client.ui.registration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorbevik.client.R;

class PhonePromoConsentListener implements DialogInterface.OnClickListener {

    final RegistrationActivity activity;
    final LayoutInflater inflater;
    final String phone;
    final String password;

    PhonePromoConsentListener(RegistrationActivity activity, LayoutInflater inflater, String phone, String password) {
        this.activity = activity;
        this.inflater = inflater;
        this.phone = phone;
        this.password = password;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {


        // Reuses the terms dialog layout, inflated with a null parent because the AlertDialog
        // hosts it.
        View dialogView = inflater.inflate(R.layout.registration_privacy_dialog, null);
        TextView text = (TextView) dialogView.findViewById(R.id.privacy_statement);
        String privacy = "Vuoi ricevere premi e/o promozioni dai tuoi esercenti?\nAcconsenti a trasmettere loro i tuoi dati di registrazione e accetta le privacy policy";
        text.setText(privacy);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.registration)
                .setView(dialogView).
                        setPositiveButton(R.string.agree, new PhoneAcceptPromoListener(this)).
                        setNegativeButton(R.string.disagree, new PhoneDeclinePromoListener(this));
        // Non-cancelable, so one of the two buttons must be chosen.
        builder.setCancelable(false);
        builder.show();


    }
}
