/*
 * Lets a user request a credential reset by email address or phone number. The reset button's
 * throttled click handler checks the two fields, records in usingEmail which one was chosen and
 * starts a FetchUserTask with this activity as its listener. The listener methods then toggle the
 * progress view and, from the response code, show a confirmation dialog or put an error on the
 * field that was used. usingEmail is the only state shared between the click handler and onResult,
 * so it is set before the task is started.
 */
package com.lorbevik.client.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import app.user.model.ResponseStatus;
import com.lamudi.phonefield.PhoneEditText;
import com.lorbevik.client.R;
import com.lorbevik.client.auth.FetchUserTask;
import com.lorbevik.client.listener.ThrottledClickListener;
import com.lorbevik.client.ui.base.BaseActivity;
import com.lorbevik.client.utils.AppUtils;

public class ForgotCredentialActivity extends BaseActivity implements FetchUserTask.Listener {

    //Basic types
    private boolean usingEmail;

    //widget
    private AutoCompleteTextView emailField;
    private PhoneEditText phoneField;
    private View progressView;

    // Mehtods

    public static Intent createIntent(Context context) {
        // Builds the explicit intent that opens this screen; no extras are added, since the screen
        // needs no input.
        return new Intent(context, ForgotCredentialActivity.class);
    }

    @Override
    public void onRequestStarted() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(ResponseStatus status) {
        progressView.setVisibility(View.INVISIBLE);
        // Only a non-null status with code 200 counts as success; the keyboard is hidden, and the
        // dialog text depends on usingEmail.
        if (status != null && status.getResponseCode() == 200l) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
            if (usingEmail) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(R.string.reset_email_sent);
                builder.setPositiveButton(R.string.ok, null);
                AlertDialog ad = builder.create();
                ad.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(R.string.reset_sms_sent);
                builder.setPositiveButton(R.string.ok, null);
                AlertDialog ad = builder.create();
                ad.show();
            }
        } else if (status != null && status.getResponseCode() == 404l) {
            // A 404 code means the identifier was not recognised, so the wrong-user error goes on
            // the field the request was built from.
            if (usingEmail) {
                emailField.setError(getString(R.string.wrong_user));
                emailField.requestFocus();
            } else {
                phoneField.setError(getString(R.string.wrong_user));
                phoneField.requestFocus();
            }
        } else {
            // Any other code, or a null status, gets the generic error on that same field.
            if (usingEmail) {
                emailField.setError(getString(R.string.generic_error));
                emailField.requestFocus();
            } else {
                phoneField.setError(getString(R.string.generic_error));
                phoneField.requestFocus();
            }
        }
    }

    @Override
    public void onCancel() {
        // Cancelling only hides the progress view; no error is shown and both fields keep their
        // text.
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_credential);

        progressView = findViewById(R.id.progress);
        emailField = (AutoCompleteTextView) findViewById(R.id.email);
        phoneField = (PhoneEditText)findViewById(R.id.phone);
        // IT is the two-letter region code for Italy, given to the phone field as its default
        // country.
        phoneField.setDefaultCountry("IT");
        Button resetButton = (Button) findViewById(R.id.reset_password_button);
        resetButton.setTextColor(getResources().getColor(R.color.white));
        AppUtils.applyTouchHighlight(resetButton);
        // ThrottledClickListener drops clicks that come within 700 ms of the last accepted one, so
        // a double tap cannot start two reset requests.
        resetButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {

                // Store values at the time of the reset request.
                String identifier = emailField.getText().toString();
                // identifier starts as the email text and is replaced by the phone number only
                // when the email field is empty, so a filled email field wins even if a phone
                // number was also entered.
                boolean cancel = false;
                View focusView = null;

                // Check for a valid telephone or email address.
                if (TextUtils.isEmpty(emailField.getText().toString())
                        && phoneField.getPhoneNumber().isEmpty()) {
                    // When both fields are empty, only the email field gets the required-field
                    // error.
                    emailField.setError(getString(R.string.error_field_required));
                    focusView = emailField;
                    cancel = true;

                } else if (!TextUtils.isEmpty(emailField.getText().toString())) {
                    if (!AppUtils.isValidEmail(emailField.getText().toString())) {
                        emailField.setError(getString(R.string.error_invalid_email));
                        focusView = emailField;
                        cancel = true;
                    } else {
                        // usingEmail is written only when a check passes; a failed check leaves
                        // the old value, but no request is sent in that case.
                        usingEmail = true;
                    }
                } else {
                    // For example, with an empty email field, the value from getPhoneNumber is
                    // both what isValidPhone checks and what is sent as the identifier.
                    identifier = phoneField.getPhoneNumber();
                    if (!AppUtils.isValidPhone(identifier)) {
                        phoneField.setError(getString(R.string.error_invalid_phone));
                        focusView = phoneField;
                        cancel = true;
                    } else {
                        usingEmail = false;
                    }
                }

                // focusView is never null here, because each branch that sets cancel also sets
                // focusView.
                if (cancel) {
                    // There was an error; don't send the request and focus the
                    // form field with an error.
                    focusView.requestFocus();
                } else {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The window token comes from the email field even in phone mode; both fields
                    // share the window, so the keyboard is hidden either way.
                    inputManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                    // Kick off a background task to request the reset.
                    if (AppUtils.isNetworkAvailable(ForgotCredentialActivity.this)) {
                        // The task gets this activity as its listener, so its results can only
                        // arrive through the Listener methods above.
                        new FetchUserTask(ForgotCredentialActivity.this, identifier).execute();
                    } else {
                        // Without a network no task is started; the OK handler is empty, and the
                        // button just dismisses the dialog.
                        new AlertDialog.Builder(ForgotCredentialActivity.this)
                                .setMessage(R.string.internet_connection)
                                .setCancelable(true)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }).show();
                    }
                }
            }
        });

        View mBackButton = findViewById(R.id.backButton);

        mBackButton.setOnClickListener(
                new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View view) {
                        // The back button only finishes the activity, and it is throttled against
                        // repeated taps in the same way.
                        ForgotCredentialActivity.this.finish();
                    }
                });
    }
}
