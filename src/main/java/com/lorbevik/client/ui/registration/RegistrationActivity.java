/*
 * Registration screen that accepts an e-mail address or a phone number plus a password. It
 * validates them, then leads through a terms dialog and a promotion dialog to
 * InsertUserRecordTask. Two text watchers mirror the e-mail and phone inputs and switch which one
 * is visible, and that visibility picks the path for validation, login and storage. After
 * insertion the user may be asked for an SMS code (InsertUserTask) or shown an activation notice,
 * then is logged in with TokenLoginTask. completeLogin stores the encrypted salt, writes the
 * encrypted database and opens the next screen.
 */
package com.lorbevik.client.ui.registration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.model.UserInfo;
import app.api.model.UserProfile;
import app.user.model.ResponseStatus;

import com.facebook.CallbackManager;
import com.facebook.android.crypto.keychain.AndroidConceal;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.lamudi.phonefield.PhoneEditText;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.KeyboardAwareActivity;
import com.lorbevik.client.R;
import com.lorbevik.client.auth.InsertUserRecordTask;
import com.lorbevik.client.auth.InsertUserTask;
import com.lorbevik.client.auth.TokenLoginTask;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.data.model.StampProgress;
import com.lorbevik.client.listener.ThrottledClickListener;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.session.UserSession;
import com.lorbevik.client.utils.AppLog;
import com.lorbevik.client.utils.AppUtils;

import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;

public class RegistrationActivity extends KeyboardAwareActivity implements InsertUserRecordTask.Listener, InsertUserTask.InsertUserListener, TokenLoginTask.TokenCallback {

    // UI references.
    private AutoCompleteTextView emailField;
    /**
     * Overlay toggled only through showProgress, which the consent listeners also call.
     */
    private View progressView;
    /**
     * Shared by the e-mail and phone paths; completeLogin empties it.
     */
    private EditText passwordField;
    private static final String TAG = RegistrationActivity.class.getName();
    private CallbackManager callbackManager;
    /**
     * Shown in place of emailField when the typed text looks like a phone number; its inner
     * EditText mirrors emailField's text.
     */
    private PhoneEditText phoneField;
    /**
     * Second copy of the address, required only on the e-mail path; emailWatcher clears it on
     * every change of emailField.
     */
    private AutoCompleteTextView emailConfirmField;
    /**
     * Created in onCreate and created again in completeLogin, where its database is opened with
     * the user's salt as passphrase.
     */
    private StampDbHelper userDatabase;
    /**
     * Terms link, hidden while the soft keyboard is shown.
     */
    private TextView termsView;

    /**
     * Logs in with whatever credentials are in the form at call time. It is reached after a
     * successful SMS-code insert (onInsertFinished) or from the activation notice, not from a
     * button. Validation matches attemptRegistration minus the confirmation field. The result
     * arrives in onLoginUserFinished.
     */
    private void attemptLogin() {

        // The visible field decides the path; the text watchers switch this visibility as the user
        // types.
        if (emailField.getVisibility() == View.VISIBLE) {
            // Reset errors.
            emailField.setError(null);
            passwordField.setError(null);


            // Store values at the time of the login attempt.
            String mail = emailField.getText().toString().trim().toLowerCase();
            String password = passwordField.getText().toString();

            boolean cancel = false;
            View focusView = null;
            // Check for a valid password, if the user entered one.
            if (!TextUtils.isEmpty(password) && !AppUtils.isValidPassword(password)) {
                passwordField.setError(getString(R.string.error_invalid_password));
                focusView = passwordField;
                cancel = true;
            }
            // Check for a valid email address.
            if (TextUtils.isEmpty(mail)) {
                emailField.setError(getString(R.string.error_field_required));
                focusView = emailField;
                cancel = true;
            } else if (!AppUtils.isValidEmail(mail)) {
                emailField.setError(getString(R.string.error_invalid_email));
                focusView = emailField;
                cancel = true;
            } else if (TextUtils.isEmpty(password)) {
                passwordField.setError(getString(R.string.error_field_required));
                focusView = passwordField;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Show a progress spinner, and kick off a background task to
                // perform the user login attempt.
                showProgress(true);
                // TokenLoginTask reports back through the TokenCallback methods, chiefly
                // onLoginUserFinished.
                TokenLoginTask loginTask = new TokenLoginTask(this, mail, password);
                loginTask.execute((Void) null);
            }
        } else {
            // Reset errors.
            phoneField.setError(null);
            passwordField.setError(null);


            // Store values at the time of the login attempt.
            String phone = phoneField.getPhoneNumber();
            String password = passwordField.getText().toString();

            boolean cancel = false;
            View focusView = null;
            // Check for a valid password, if the user entered one.
            if (!TextUtils.isEmpty(password) && !AppUtils.isValidPassword(password)) {
                passwordField.setError(getString(R.string.error_invalid_password));
                focusView = passwordField;
                cancel = true;
            }
            // Check for a valid phone number.
            if (TextUtils.isEmpty(phone)) {
                phoneField.setError(getString(R.string.error_field_required));
                focusView = phoneField;
                cancel = true;
            } else if (!AppUtils.isValidPhone(phone)) {
                phoneField.setError(getString(R.string.error_invalid_phone));
                focusView = phoneField;
                cancel = true;
            } else if (TextUtils.isEmpty(password)) {
                passwordField.setError(getString(R.string.error_field_required));
                focusView = passwordField;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Show a progress spinner, and kick off a background task to
                // perform the user login attempt.
                showProgress(true);
                TokenLoginTask loginTask = new TokenLoginTask(this, phone, password);
                loginTask.execute((Void) null);
            }
        }
    }

    /**
     * Validates the form. When it is valid, shows a non-cancelable terms dialog whose agree button
     * opens the promotion dialog (EmailPromoConsentListener or PhonePromoConsentListener), which
     * in turn starts InsertUserRecordTask. Disagree only closes the dialog. The e-mail path also
     * requires a matching confirmation address.
     */
    private void attemptRegistration() {

        if (emailField.getVisibility() == View.VISIBLE) {
            // Reset errors.
            emailField.setError(null);
            emailConfirmField.setError(null);
            passwordField.setError(null);


            // Store values at the time of the registration attempt.
            String mail = emailField.getText().toString().trim().toLowerCase();
            String confirmMail = emailConfirmField.getText().toString().trim().toLowerCase();
            String password = passwordField.getText().toString();

            boolean cancel = false;
            View focusView = null;
            // Check for a valid password, if the user entered one.
            if (!TextUtils.isEmpty(password) && !AppUtils.isValidPassword(password)) {
                passwordField.setError(getString(R.string.error_invalid_password));
                focusView = passwordField;
                cancel = true;
            }
            // Check for a valid email address.
            if (TextUtils.isEmpty(mail)) {
                emailField.setError(getString(R.string.error_field_required));
                focusView = emailField;
                cancel = true;
            } else if (!AppUtils.isValidEmail(mail)) {
                emailField.setError(getString(R.string.error_invalid_email));
                focusView = emailField;
                cancel = true;
            } else if (TextUtils.isEmpty(confirmMail)) {
                emailConfirmField.setError(getString(R.string.error_field_required));
                focusView = emailConfirmField;
                cancel = true;
            } else if (!AppUtils.isValidEmail(confirmMail)) {
                emailConfirmField.setError(getString(R.string.error_invalid_email_confirm));
                focusView = emailConfirmField;
                cancel = true;
            } else if (!mail.equals(confirmMail)) {
                emailConfirmField.setError(getString(R.string.error_invalid_email_match));
                focusView = emailConfirmField;
                cancel = true;
            } else if (TextUtils.isEmpty(password)) {
                passwordField.setError(getString(R.string.error_field_required));
                focusView = passwordField;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt registration and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Progress stays hidden while the dialogs are up; the agree/disagree promotion
                // handlers show it when the insert starts.
                showProgress(false);


                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.registration_privacy_dialog, null);
                TextView text = (TextView) dialogView.findViewById(R.id.privacy_statement);
                // Fixed Italian terms statement shown in the dialog, covering terms, privacy
                // notice and a minimum age of 16.
                String privacy = "Registrandoti dichiari di accettare i nostri Termini e Condizioni e l'Informativa della Privacy e di avere almeno 16 anni";
                text.setText(privacy);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.registration)
                        .setView(dialogView).
                                setPositiveButton(R.string.agree, new EmailPromoConsentListener(RegistrationActivity.this, inflater, mail, password)).
                                setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                // Not cancelable, so the user must answer.
                builder.setCancelable(false);
                builder.show();
            }
        } else {
            // Reset errors.
            phoneField.setError(null);
            passwordField.setError(null);


            // Store values at the time of the registration attempt.
            String phone = phoneField.getPhoneNumber();
            String password = passwordField.getText().toString();

            boolean cancel = false;
            View focusView = null;
            // Check for a valid password, if the user entered one.
            if (!TextUtils.isEmpty(password) && !AppUtils.isValidPassword(password)) {
                passwordField.setError(getString(R.string.error_invalid_password));
                focusView = passwordField;
                cancel = true;
            }
            // Check for a valid phone number.
            if (TextUtils.isEmpty(phone)) {
                phoneField.setError(getString(R.string.error_field_required));
                focusView = phoneField;
                cancel = true;
            } else if (!AppUtils.isValidPhone(phone)) {
                phoneField.setError(getString(R.string.error_invalid_phone));
                focusView = phoneField;
                cancel = true;
            } else if (TextUtils.isEmpty(password)) {
                passwordField.setError(getString(R.string.error_field_required));
                focusView = passwordField;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt registration and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                // As on the e-mail path, progress is shown later by the promotion handlers.
                showProgress(false);


                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.registration_privacy_dialog, null);
                TextView text = (TextView) dialogView.findViewById(R.id.privacy_statement);
                String privacy = "Registrandoti dichiari di accettare i nostri Termini e Condizioni e l'Informativa della Privacy e di avere almeno 16 anni";
                text.setText(privacy);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.registration)
                        .setView(dialogView).
                                setPositiveButton(R.string.agree, new PhonePromoConsentListener(RegistrationActivity.this, inflater, phone, password)).
                                setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    /**
     * Explicit intent for this activity with no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, RegistrationActivity.class);
    }

    /**
     * Persists the session after a successful token login. It sets the salt from or into encrypted
     * shared preferences and caches the profile. It then upserts the "login" and "personal_data"
     * rows in the database keyed by that salt, records the user in UserSession and opens the
     * tutorial or home screen. Keychain, crypto-setup and I/O exceptions are only printed, and the
     * activity then stays open.
     */
    private void completeLogin(UserProfile userProfile) {

        // Cleared first, so the password leaves the field even if a later step throws.
        passwordField.setText("");
        // Store values at the time of the login attempt.
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference), Context.MODE_PRIVATE);
        // On the phone path "mail" holds the phone number. It is the key for the first-time flag,
        // the "user" preference and the database rows.
        String mail;
        if (emailField.getVisibility() == View.VISIBLE) {
            mail = emailField.getText().toString().trim().toLowerCase();
        } else {
            mail = phoneField.getPhoneNumber();
        }
        // The key joins the first_time string with the identifier, giving each account its own
        // flag. It reads true for an identifier with no stored flag.
        boolean isFirstTime = sharedPref.getBoolean(getString(R.string.first_time) + mail, true);
        // "check" holds the Base64 of the encrypted salt. It is a single entry not keyed by user,
        // and when present its value replaces the profile's salt.
        String check = sharedPref.getString("check", null);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Saved identifier that onCreate pre-fills into emailField next time.
        editor.putString("user", mail);
        // Conceal keychain backed by shared preferences with a 256-bit key. Encrypt and decrypt
        // must use the same Entity name, "entity_id".
        SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(RegistrationActivity.this, CryptoConfig.KEY_256);
        Crypto crypto = AndroidConceal.get().createDefaultCrypto(keyChain);
        try {
            if (check != null) {
                // Base64.DEFAULT is used both here and when storing, so decoding yields exactly
                // the stored ciphertext.
                byte[] fileContent = Base64.decode(check, Base64.DEFAULT);
                byte[] result = crypto.decrypt(fileContent, Entity.create("entity_id"));
                String val = new String(result, "UTF-8");
                AppLog.logInfo(TAG, "plain: [hidden]");
                // From here on the stored salt is the one used, including as the database
                // passphrase.
                userProfile.setSalt(val);


            } else {
                // No stored value yet: the server's salt is encrypted and saved for later logins.
                byte[] result = crypto.encrypt(userProfile.getSalt().getBytes("UTF-8"), Entity.create("entity_id"));
                AppLog.logInfo(TAG, "Salt(): [hidden]");
                editor.putString("check", Base64.encodeToString(result, Base64.DEFAULT));
            }
            // Cached after the salt is settled, so the cached profile carries the salt used for
            // the database.
            AppStore.getInstance().getCache().put("user", userProfile);

            // commit writes synchronously, so "user" and "check" are saved before the database
            // work begins.
            editor.commit();
            ContentValues login = new ContentValues();
            login.put("email", mail);
            login.put("token", userProfile.getLoginToken());
            login.put("fkUser", userProfile.getId());
            // The active marker is the literal text "active". The reset below clears it from
            // marked rows, so after the upsert only this identifier's row carries it.
            login.put("active", "active");


            userDatabase = new StampDbHelper(this);
            // Both handles are opened with the salt as passphrase and are closed together after
            // the writes.
            SQLiteDatabase userDbWrite = userDatabase.getWritableDatabase(userProfile.getSalt());
            SQLiteDatabase userDb = userDatabase.getReadableDatabase(userProfile.getSalt());

            ContentValues reset = new ContentValues();
            reset.put("active", "");
            String selection = "active = ?";

            // Clears the marker on every row that currently has it, before this login row is
            // written.
            userDbWrite.update(
                    "login",
                    reset,
                    selection,
                    new String[]{"active"});

            selection = "email = ?";

            // The query only tests whether a row exists for this identifier; it chooses update or
            // insert.
            Cursor cursor = userDb.query(
                    "login",  // The table to query
                    null,               // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    new String[]{mail},          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null               // The sort order
            );
            // Upsert: an existing row gets the new token, user id and marker; otherwise a row is
            // inserted.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                userDbWrite.update(
                        "login",
                        login,
                        selection,
                        new String[]{mail});
            } else {
                userDbWrite.insert("login", null,
                        login);
            }
            cursor.close();
            UserInfo userInfo = userProfile.getUserInfo();
            // personal_data is touched only when the server sent user info.
            if (userInfo != null) {
                selection = "email = ?";
                cursor = userDb.query(
                        "personal_data",  // The table to query
                        null,               // The array of columns to return (pass null to get all)
                        selection,              // The columns for the WHERE clause
                        new String[]{mail},          // The values for the WHERE clause
                        null,                   // don't group the rows
                        null,                   // don't filter by row groups
                        null               // The sort order
                );
                ContentValues personal = new ContentValues();
                personal.put("email", mail);
                personal.put("age", userInfo.getAge());
                personal.put("cap", userInfo.getCap());
                // Here fkUser comes from the user info, while the login row takes it from the
                // profile id.
                personal.put("fkUser", userInfo.getFkUser());
                personal.put("gender", userInfo.getGender());
                personal.put("phone", userInfo.getPhone());
                personal.put("surname", userInfo.getSurname());
                personal.put("name", userInfo.getName());
                personal.put("picture", userInfo.getPicture());
                personal.put("town", userInfo.getTown());

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    userDbWrite.update(
                            "personal_data",
                            personal,
                            selection,
                            new String[]{mail});
                } else {
                    userDbWrite.insert("personal_data", null,
                            personal);
                }
                cursor.close();
            }
            userDb.close();
            userDbWrite.close();

            // The display name falls back to the profile e-mail when the name is null or empty.
            // Example: name "" gives the e-mail.
            String userName = userInfo != null ? userInfo.getName() : null;
            if (userName == null || userName.isEmpty()) {
                userName = userProfile.getEmail();
            }
            // Session record built with the display name, the profile e-mail and both numeric
            // arguments set to 0.
            StampProgress userProgress = new StampProgress(userName, 0, 0, userProfile.getEmail());
            UserSession.getInstance().saveUser(userProgress);
            // Chosen by the flag read before any writes: the tutorial when no flag is stored for
            // this identifier, home otherwise.
            if (isFirstTime) {
                ActivityNavigator.openTutorial(RegistrationActivity.this, true, true);
            } else {
                ActivityNavigator.openHome(RegistrationActivity.this, true);
            }
            // Finishing removes the form, so back does not return to it.
            RegistrationActivity.this.finish();

        } catch (KeyChainException e) {
            e.printStackTrace();
        } catch (CryptoInitializationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRegisterUserCustomerStarted() {

    }

    /**
     * Shows or hides progressView with a fade whose length is the platform's short animation time.
     * Visibility is set before the fade and again when it ends. Package-visible so the consent
     * listeners can call it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    /**
     * Shows the progress UI.
     */
    final void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reapplies the requested visibility once the fade has finished.
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);

                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Result of InsertUserRecordTask. On 200 it caches the user and, only when the role is 2L,
     * either asks for an SMS code (description "UserInsertedSms") or shows the e-mail activation
     * notice. A 409 shows the already-registered message, and null or any other code shows a
     * registration error.
     */
    @Override
    public void onResult(UserProfile user) {
        showProgress(false);
        if (user != null && user.getResponseCode() == 200L) {
            AppStore.getInstance().getCache().put("user", user);
            if (user.getFkUserRole() == 2L) {

                if (user.getResponseDescription().equals("UserInsertedSms")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Inserisci il codice di verifica ricevuto tramite sms");
                    RelativeLayout inputLayout = new RelativeLayout(this);
                    final EditText input = new EditText(this);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // LayoutParams margins are raw pixels, so the inset is 50 px on each side.
                    layoutParams.leftMargin = 50;
                    layoutParams.rightMargin = 50;
                    input.setLayoutParams(layoutParams);
                    inputLayout.addView(input);
                    builder.setView(inputLayout);
                    builder.setPositiveButton("Invia", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A blank code starts nothing.
                            String value = input.getText().toString().trim();
                            if (!value.isEmpty()) {
                                // Without a network only a timed message appears and no task
                                // starts.
                                if (AppUtils.isNetworkAvailable(RegistrationActivity.this)) {
                                    // InsertUserTask reports back through onInsertStarted and
                                    // onInsertFinished.
                                    new InsertUserTask(RegistrationActivity.this, value).execute();
                                    dialog.cancel();
                                } else
                                    AppUtils.showTimedDialog(RegistrationActivity.this, getString(R.string.need_use_midara_answer));
                            }
                        }
                    });
                    builder.setNegativeButton("Esci", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Exit closes the dialog and hides progress without starting a task.
                            dialog.cancel();
                            RegistrationActivity.this.showProgress(false);
                        }
                    });
                    builder.setCancelable(false);

                    builder.show();
                } else {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.email_activation));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // After the activation notice, logs in with the credentials still in
                            // the form.
                            attemptLogin();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        } else if (user != null && user.getResponseCode() == 409L) {
            AppUtils.showTimedDialog(this, getString(R.string.already_registered));
        } else {
            AppUtils.showTimedDialog(this, getString(R.string.error_registration));
        }
    }

    @Override
    public void onLoginUserStarted() {
        showProgress(true);
    }

    /**
     * Result of the SMS-code InsertUserTask. A 200 calls attemptLogin with the form's credentials.
     * A 403 reports a wrong code ("Codice errato"), and other codes show the generic error with
     * the code appended. A null status only hides progress.
     */
    @Override
    public void onInsertFinished(ResponseStatus status) {
        showProgress(false);
        if (status != null) {
            if (status.getResponseCode() == 200L) {
                attemptLogin();
            } else if (status.getResponseCode() == 403L) {
                new AlertDialog.Builder(RegistrationActivity.this)
                        .setMessage("Codice errato")
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The OK handler only dismisses the dialog; the posted runnable
                                // does nothing.
                                RegistrationActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });

                            }
                        })
                        .show();
            } else {
                new AlertDialog.Builder(RegistrationActivity.this)
                        .setMessage(getString(R.string.generic_error) + " " + Long.toString(status.getResponseCode()))
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RegistrationActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


                                    }
                                });

                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public void onLoginUserCancelled() {
        // Hides the spinner when TokenLoginTask is cancelled.
        showProgress(false);
    }

    @Override
    public void onInsertStarted() {
        // Shows progress while the SMS-code insert runs.
        showProgress(true);
    }

    @Override
    public void onCancel() {
        // Hides progress when cancellation is reported.
        showProgress(false);
    }

    /**
     * Dispatches on the login response code. 200 completes the login when the role is 2L, 404
     * marks the user as unknown, and 403 marks an account flagged "FBUser" or a wrong password.
     * 405 asks for the SMS code with progress still showing, 406 flags the e-mail field, other
     * codes show a generic error, and null means the server was not reached.
     */
    @Override
    public void onLoginUserFinished(UserProfile userProfile) {
        if (userProfile != null) {

            if (userProfile.getResponseCode() == 200L) {
                showProgress(false);

                // With any other role, the only effect is the hidden progress view.
                if (userProfile.getFkUserRole() == 2L) {
                    completeLogin(userProfile);
                }

            } else if (userProfile.getResponseCode() == 404L) {
                showProgress(false);
                passwordField.setError(getString(R.string.wrong_user));
                passwordField.requestFocus();
            } else if (userProfile.getResponseCode() == 403L) {
                showProgress(false);
                // The description "FBUser" selects a different message from a plain wrong
                // password.
                if (userProfile.getResponseDescription().equals("FBUser")) {
                    passwordField.setError(getString(R.string.error_fb_user));
                } else {
                    passwordField.setError(getString(R.string.error_incorrect_password));
                }
                passwordField.requestFocus();
            } else if (userProfile.getResponseCode() == 405L) {

                // Same SMS-code dialog as in onResult. Progress stays visible until Exit hides it
                // or the task's callbacks take over, and a later 200 from the insert ends in
                // attemptLogin again.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Inserisci il codice di verifica ricevuto tramite sms");
                RelativeLayout inputLayout = new RelativeLayout(this);
                final EditText input = new EditText(this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                layoutParams.leftMargin = 50;
                layoutParams.rightMargin = 50;
                input.setLayoutParams(layoutParams);
                inputLayout.addView(input);
                builder.setView(inputLayout);
                builder.setPositiveButton("Invia", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = input.getText().toString().trim();
                        if (!value.isEmpty()) {
                            if (AppUtils.isNetworkAvailable(RegistrationActivity.this)) {
                                new InsertUserTask(RegistrationActivity.this, value).execute();
                                dialog.cancel();
                            } else
                                AppUtils.showTimedDialog(RegistrationActivity.this, getString(R.string.need_use_midara_answer));
                        }
                    }
                });
                builder.setNegativeButton("Esci", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        RegistrationActivity.this.showProgress(false);
                    }
                });

                builder.setCancelable(false);

                builder.show();
            } else if (userProfile.getResponseCode() == 406L) {
                showProgress(false);
                // A 406 is always reported on the e-mail field.
                emailField.setError(getString(R.string.error_wrong_type));
                emailField.requestFocus();
            } else {
                showProgress(false);
                new AlertDialog.Builder(RegistrationActivity.this)
                        .setMessage(getString(R.string.generic_error) + " " + Long.toString(userProfile.getResponseCode()))
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RegistrationActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


                                    }
                                });

                            }
                        })
                        .show();
            }
        } else {
            // A null profile is treated as no answer from the server.
            showProgress(false);
            new AlertDialog.Builder(RegistrationActivity.this)
                    .setMessage(R.string.server_not_reachable)
                    .setCancelable(false)
                    .setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RegistrationActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {


                                        }
                                    });

                                }
                            })
                    .show();

        }
    }


    /**
     * Runs when the phone field's inner text changes. It picks the visible input from the text,
     * then copies the text into emailField with emailWatcher detached.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // First rule: non-empty text that starts with "+" or a digit and has no "@" selects
            // phone mode. Example: "+39 3" shows phoneField.
            if ((editable != null) && !editable.toString().isEmpty() && (editable.toString().startsWith("+") || Character.isDigit(editable.toString().charAt(0))) && (!editable.toString().contains("@"))) {
                phoneField.setVisibility(View.VISIBLE);
                emailField.setVisibility(View.GONE);
                emailConfirmField.setVisibility(View.GONE);

            }


            // Runs after the first rule and overrides it. Text with "@" or that isValidPhone
            // rejects switches to e-mail mode with the confirmation field, so digits stay in phone
            // mode only once isValidPhone accepts them.
            if (editable != null && (editable.toString().contains("@") || !AppUtils.isValidPhone(editable.toString()))) {
                phoneField.setVisibility(View.GONE);
                emailField.setVisibility(View.VISIBLE);
                emailConfirmField.setVisibility(View.VISIBLE);
            }

            // Last rule, overriding both: empty text shows only emailField, without confirmation.
            if (editable != null && editable.toString().isEmpty()) {
                phoneField.setVisibility(View.GONE);
                emailField.setVisibility(View.VISIBLE);
                emailConfirmField.setVisibility(View.GONE);
            }

            // Detaching stops emailWatcher from reacting to this setText and copying the text
            // back, which would make the watchers call each other endlessly.
            emailField.removeTextChangedListener(emailWatcher);
            emailField.setText(editable);
            emailField.addTextChangedListener(emailWatcher);

            // Moves the caret to the end and focuses the field now shown, so typing continues
            // there.
            if (emailField.getVisibility() == View.VISIBLE) {
                emailField.setSelection(emailField.getText().length());
                emailField.requestFocus();
            }
        }
    };

    /**
     * Mirror of phoneWatcher for emailField, using the same three visibility rules in the same
     * order. It also empties the confirmation field on every change, so the confirmation must be
     * retyped after the address is edited.
     */
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable != null && !editable.toString().isEmpty() && (editable.toString().startsWith("+") || Character.isDigit(editable.toString().charAt(0))) && (!editable.toString().contains("@"))) {
                phoneField.setVisibility(View.VISIBLE);
                emailField.setVisibility(View.GONE);
                emailConfirmField.setVisibility(View.GONE);

            }


            if (editable != null && (editable.toString().contains("@") || !AppUtils.isValidPhone(editable.toString()))) {
                phoneField.setVisibility(View.GONE);
                emailField.setVisibility(View.VISIBLE);
                emailConfirmField.setVisibility(View.VISIBLE);
            }

            if (editable != null && editable.toString().isEmpty()) {
                phoneField.setVisibility(View.GONE);
                emailField.setVisibility(View.VISIBLE);
                emailConfirmField.setVisibility(View.GONE);
            }

            // Detached while writing so phoneWatcher does not echo the text back into emailField.
            phoneField.getEditText().removeTextChangedListener(phoneWatcher);
            phoneField.getEditText().setText(editable);
            emailConfirmField.setText("");
            phoneField.getEditText().addTextChangedListener(phoneWatcher);

            // Hands typing over to the phone field when it has just become visible.
            if (phoneField.getVisibility() == View.VISIBLE) {
                phoneField.getEditText().setSelection(phoneField.getEditText().getText().length());
                phoneField.requestFocus();
            }
        }
    };

    /**
     * Wires the form. The phone field gets an Italian default country and phoneWatcher, and the
     * e-mail fields get the last saved user. Both buttons are throttled, the whole terms text
     * opens the data-management screen, and keyboard tracking is enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Set up the registration form.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.container);
        passwordField = (EditText) findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only IME_NULL (the Enter key) submits; other editor actions are left to the
                // default handling.
                if (id == EditorInfo.IME_NULL) {
                    attemptRegistration();

                    return true;
                }
                return false;
            }
        });
        phoneField = (PhoneEditText) findViewById(R.id.phone);
        phoneField.setDefaultCountry("IT");
        // Watches the inner EditText, the same view emailWatcher writes into.
        phoneField.getEditText().addTextChangedListener(phoneWatcher);

        emailConfirmField = (AutoCompleteTextView) findViewById(R.id.email1);
        emailField = (AutoCompleteTextView) findViewById(R.id.email);
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference), Context.MODE_PRIVATE);
        // Identifier saved by completeLogin, or "" when none exists.
        String user = sharedPref.getString("user", "");
        // The watcher is attached before setText, so it fires and empties the confirmation field.
        // Filling the confirmation afterwards is what leaves both fields showing the saved user,
        // and swapping these lines would leave it blank.
        emailField.addTextChangedListener(emailWatcher);
        emailField.setText(user);
        emailConfirmField.setText(user);

        Button topLoginButton = (Button) findViewById(R.id.login_btn);
        topLoginButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

                // The login button only closes this screen, with no transition animation.
                RegistrationActivity.this.finish();

                overridePendingTransition(0, 0);
            }
        });

        Button registerButton = (Button)findViewById(R.id.email_sign_in_button);
        AppUtils.applyTouchHighlight(registerButton);
        registerButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {

                // Hides the keyboard before validation so dialogs and errors are not covered.
                InputMethodManager inputMethodManager
                        = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                attemptRegistration();
            }
        });
        registerButton.setTextColor(getResources().getColor(R.color.white));


        // Receives results forwarded from onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        View mLoginFormView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);
        // The first helper instance; completeLogin replaces it.
        userDatabase = new StampDbHelper(this);

        termsView = (TextView) findViewById(R.id.terms_and_conditions);
        SpannableString text = new SpannableString(getString(R.string.terms_and_conditions_login));
        // A single span covers the whole text, so any tap on it opens the data-management screen.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                ActivityNavigator.openDatiManagement(RegistrationActivity.this, false);
            }
        }, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsView.setText(text);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        // Enables the onKeyboardShown and onKeyboardHidden callbacks below.
        attachKeyboardListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Facebook
        callbackManager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Pop previously added fragments from the stack. If we've reached the top of the stack
        // we do the default behavior.

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            // When a fragment is popped the action bar is shown again.
            getSupportActionBar().show();
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts like back, then the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onInsertCancelled() {
        // Hides progress when the insert is cancelled.
        showProgress(false);
    }

    @Override
    protected void onKeyboardHidden() {
        // Terms link reappears once the keyboard closes.
        termsView.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onKeyboardShown(int height) {

        // Hidden while the keyboard takes up screen space.
        termsView.setVisibility(View.GONE);
    }
}
