/*
 * Agree button of the phone promotion dialog. It shows progress and starts an InsertUserRecordTask
 * with the stored phone number and password.
 */
package com.lorbevik.client.ui.registration;

import android.content.DialogInterface;

import com.lorbevik.client.auth.InsertUserRecordTask;

class PhoneAcceptPromoListener implements DialogInterface.OnClickListener {

    final PhonePromoConsentListener consentListener;

    PhoneAcceptPromoListener(PhonePromoConsentListener consentListener) {
        this.consentListener = consentListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        consentListener.activity.showProgress(true);
        // Passes Boolean.TRUE, unlike PhoneDeclinePromoListener; 2L is the same in both.
        InsertUserRecordTask recordTask = new InsertUserRecordTask(consentListener.activity, consentListener.phone, consentListener.password, 2L, Boolean.TRUE);
        recordTask.execute();
    }
}
