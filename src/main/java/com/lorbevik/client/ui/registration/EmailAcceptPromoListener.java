/*
 * Agree button of the e-mail promotion dialog. It shows the activity's progress view, then starts
 * an InsertUserRecordTask with the e-mail and password held by the consent listener.
 */
package com.lorbevik.client.ui.registration;

import android.content.DialogInterface;

import com.lorbevik.client.auth.InsertUserRecordTask;

class EmailAcceptPromoListener implements DialogInterface.OnClickListener {

        final EmailPromoConsentListener consentListener;

        EmailAcceptPromoListener(EmailPromoConsentListener consentListener) {
            this.consentListener = consentListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {

            consentListener.activity.showProgress(true);
            // Passes Boolean.TRUE. This is the only argument that differs from
            // EmailDeclinePromoListener, which passes FALSE with the same fixed 2L.
            InsertUserRecordTask recordTask = new InsertUserRecordTask(consentListener.activity, consentListener.email,
                    consentListener.password, 2L, Boolean.TRUE);
            recordTask.execute();

        }
    }
