/*
 * Login screen for email or phone plus password, or for Facebook, which on success stores the
 * session locally and opens the tutorial or home. Two text watchers mirror one input between an
 * email field and a phone field so that only one is visible, and attemptLogin reads whichever is
 * shown. Password login runs TokenLoginTask, whose result reaches onLoginUserFinished: errors, an
 * SMS code via InsertUserTask, privacy consent, or saveLoginData. Facebook login ends in
 * onLoginSuccess, which repeats the storage steps: a salt kept encrypted in preferences, the
 * SQLCipher login and personal_data tables, then UserSession.
 */
package com.lorbevik.client.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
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
import android.text.SpannableString;
import android.text.Spanned;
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

import app.user.model.ResponseStatus;
import app.api.model.UserInfo;
import app.api.model.UserProfile;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.android.crypto.keychain.AndroidConceal;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.login.widget.LoginButton;
import com.lamudi.phonefield.PhoneEditText;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.KeyboardAwareActivity;
import com.lorbevik.client.R;
import com.lorbevik.client.auth.InsertUserTask;
import com.lorbevik.client.auth.ProfileLoginTask;
import com.lorbevik.client.auth.SetUserPermissionTask;
import com.lorbevik.client.auth.TokenLoginTask;
import com.lorbevik.client.data.model.StampProgress;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.listener.ThrottledClickListener;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.session.UserSession;
import com.lorbevik.client.utils.AppUtils;

import java.io.IOException;
import java.util.Arrays;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Most task callbacks implemented here only toggle showProgress. The ones that do real work are
 * onLoginUserFinished, onLoginSuccess, onInsertFinished and onResult.
 */
public class LoginActivity extends KeyboardAwareActivity implements TokenLoginTask.TokenCallback , ProfileLoginTask.ProfileCallback, InsertUserTask.InsertUserListener, SetUserPermissionTask.Listener {


    /**
     * Also used as the log tag by the Facebook callback classes in this package.
     */
    static final String TAG = LoginActivity.class.getName();

    private AutoCompleteTextView emailField;
    private EditText passwordField;
    private PhoneEditText phoneField;
    private View progressView;
    private TextView termsView;

    /**
     * Only password logins assign this field; the Facebook flow and the SMS-code flow never set
     * it.
     */
    private TokenLoginTask loginTask = null;

    private CallbackManager callbackManager;
    private LoginButton facebookButton;

    /**
     * The user's salt is passed to this helper as the SQLCipher passphrase for both handles.
     * onCreate creates one helper, and saveLoginData replaces it with a new one.
     */
    private StampDbHelper userDatabase;

    /**
     * Runs on every edit of the phone field's inner EditText. It decides which of the two fields
     * should be visible for the current text, then copies the text into the email field.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Text that starts with '+' or a digit and holds no '@' looks like a phone number, so
            // the phone field is shown. For example, '3471234567' switches the form to the phone
            // field.
            if (editable != null && !editable.toString().isEmpty() && (editable.toString().startsWith("+") || Character.isDigit(editable.toString().charAt(0))) && !editable.toString().contains("@")) {
                phoneField.setVisibility(View.VISIBLE);
                emailField.setVisibility(View.GONE);
            }
            // Runs after the first check and can override it: any '@', or text that
            // AppUtils.isValidPhone rejects, brings the email field back. A partial number such as
            // '+3' therefore stays in the phone field only if isValidPhone accepts it.
            if (editable != null && (editable.toString().contains("@") || !AppUtils.isValidPhone(editable.toString()))) {
                phoneField.setVisibility(View.GONE);
                emailField.setVisibility(View.VISIBLE);
            }
            // Empty text always ends on the email field, whatever the two checks above decided.
            if (editable != null && editable.toString().isEmpty()) {
                phoneField.setVisibility(View.GONE);
                emailField.setVisibility(View.VISIBLE);
            }
            // The email watcher is detached around setText. Otherwise it would copy the text back
            // into the phone field, and each watcher would keep triggering the other.
            emailField.removeTextChangedListener(emailWatcher);
            emailField.setText(editable);
            emailField.addTextChangedListener(emailWatcher);
            // When the email field is the one now shown, the cursor moves to the end and focus
            // moves there, so typing continues in the visible field after a switch.
            if (emailField.getVisibility() == View.VISIBLE) {
                emailField.setSelection(emailField.getText().length());
                emailField.requestFocus();
            }
        }
    };

    /**
     * Mirror of phoneWatcher for the email field. It applies the same three visibility rules in
     * the same order, then copies the text into the phone field's EditText with phoneWatcher
     * detached, and focuses the phone field when that one is visible.
     */
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable != null && !editable.toString().isEmpty() && (editable.toString().startsWith("+") || Character.isDigit(editable.toString().charAt(0))) && !editable.toString().contains("@")) {
                phoneField.setVisibility(View.VISIBLE);
                emailField.setVisibility(View.GONE);
            }
            if (editable != null && (editable.toString().contains("@") || !AppUtils.isValidPhone(editable.toString()))) {
                phoneField.setVisibility(View.GONE);
                emailField.setVisibility(View.VISIBLE);
            }
            if (editable != null && editable.toString().isEmpty()) {
                phoneField.setVisibility(View.GONE);
                emailField.setVisibility(View.VISIBLE);
            }
            phoneField.getEditText().removeTextChangedListener(phoneWatcher);
            phoneField.getEditText().setText(editable);
            phoneField.getEditText().addTextChangedListener(phoneWatcher);
            if (phoneField.getVisibility() == View.VISIBLE) {
                phoneField.getEditText().setSelection(phoneField.getEditText().getText().length());
                phoneField.requestFocus();
            }
        }
    };

    /**
     * Questo metodo viene chiamato quando viene tappato il button del login.
     * Se tutti i dati della form sono validi allora viene portato in background
     * il task del login
     */
    private void attemptLogin() {
        // A login task is already running. loginTask is cleared only by onLoginUserFinished,
        // onLoginUserCancelled or onLoginSuccess (Facebook), so repeated taps are ignored until one of them
        // runs.
        if (loginTask != null) {
            return;
        }

        // The visible field decides the credential type. Both branches validate the same way and
        // pass the identifier as the first TokenLoginTask argument.
        if (emailField.getVisibility() == View.VISIBLE) {
            // Reset errors.
            emailField.setError(null);
            passwordField.setError(null);

            // Store values at the time of the login attempt.
            String email = emailField.getText().toString().trim().toLowerCase();
            String password = passwordField.getText().toString();

            // focusView keeps the last field that failed. With both a malformed password and a bad
            // email, both fields show errors but focus goes to the email field.
            boolean cancel = false;
            View focusView = null;

            // Check for a valid password, if the user entered one.
            if (!TextUtils.isEmpty(password) && !AppUtils.isValidPassword(password)) {
                passwordField.setError(getString(R.string.error_invalid_password));
                focusView = passwordField;
                cancel = true;
            }

            // Check for a valid email address.
            if (TextUtils.isEmpty(email)) {
                emailField.setError(getString(R.string.error_field_required));
                focusView = emailField;
                cancel = true;
            } else if (!AppUtils.isValidEmail(email)) {
                emailField.setError(getString(R.string.error_invalid_email));
                focusView = emailField;
                cancel = true;
            } else if (TextUtils.isEmpty(password)) {
                // The empty-password error is reached only when the email passed both of its
                // checks.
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
                // Assigned before execute, so a second tap while the request runs hits the guard
                // at the top.
                loginTask = new TokenLoginTask(this, email, password);
                loginTask.execute((Void) null);
            }
        } else {
            // Reset errors.
            phoneField.setError(null);
            passwordField.setError(null);

            // Store values at the time of the login attempt.
            String phone = phoneField.getPhoneNumber();
            // The number is read through PhoneEditText.getPhoneNumber rather than the raw EditText
            // text, and that value is both validated and sent.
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
                // The phone number goes into the same argument slot that the email uses in the
                // other branch.
                loginTask = new TokenLoginTask(this, phone, password);
                loginTask.execute((Void) null);
            }
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Persists a successful password login and leaves the screen. It is called from
     * onLoginUserFinished when a privacy permission is already recorded, and from onResult. It
     * repeats the steps of the Facebook branch of onLoginSuccess, with two differences: the stored
     * identifier comes from whichever input field is visible, and it opens a fresh StampDbHelper.
     */
    private void saveLoginData(UserProfile userProfile) {

        // Clears the password from the form before any of the storage steps run.
        passwordField.setText("");

        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference), MODE_PRIVATE);

        // For a phone login the phone number is stored under the same 'email' preference keys and
        // table columns, so the login row is keyed by what the user typed.
        String email;
        if(emailField.getVisibility() == View.VISIBLE) {
            email = emailField.getText().toString().trim().toLowerCase();
        } else {
            email = phoneField.getPhoneNumber();
        }

        // The first-time flag is keyed per identifier: the resource string followed by the email
        // or phone. This file only reads it, to choose between tutorial and home.
        boolean isFirstTime = preferences.getBoolean(getString(R.string.first_time) + email, true);
        // 'check' holds the salt, encrypted with Conceal and Base64-encoded. It is a single value
        // in the preference file, not one per user.
        String check = preferences.getString("check", null);

        SharedPreferences.Editor editor = preferences.edit();
        // 'user' is read back in onCreate to prefill the email field.
        editor.putString("user", email);

        // Conceal keeps its 256-bit key in shared preferences. Encryption and decryption must use
        // the same Entity name, here 'entity_id', or decryption fails.
        final SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(this, CryptoConfig.KEY_256);
        final Crypto crypto = AndroidConceal.get().createDefaultCrypto(keyChain);

        try {
            // uso il salt per criptare i dati del database
            if (check != null) {

                // When a salt was saved earlier, it replaces the one from the server. The database
                // therefore keeps being opened with the salt stored at the first login on this
                // device, whatever the server sends later.
                byte[] bytes = crypto.decrypt(Base64.decode(check, Base64.DEFAULT), Entity.create("entity_id"));
                String original = new String(bytes, "UTF-8");

                userProfile.setSalt(original);
            } else {
                // First login on the device: the server's salt is encrypted and stored as 'check'.
                byte[] cipherText = crypto.encrypt(userProfile.getSalt().getBytes("UTF-8"), Entity.create("entity_id"));
                editor.putString("check", Base64.encodeToString(cipherText, Base64.DEFAULT));
            }

            // The cached profile carries the salt actually used for the database, which may be the
            // replaced one.
            AppStore.getInstance().getCache().put("user", userProfile);
            // commit writes synchronously and is reached only after encryption or decryption
            // succeeded. A crypto failure therefore leaves 'user' and a new 'check' unsaved.
            editor.commit();

            ContentValues tlValues = new ContentValues();

            tlValues.put("email", email);
            tlValues.put("token", userProfile.getLoginToken());
            tlValues.put("fkUser", userProfile.getId());
            tlValues.put("active", "active");

            SQLiteDatabase writableDatabase = (userDatabase = new StampDbHelper(this)).getWritableDatabase(userProfile.getSalt());
            SQLiteDatabase readableDatabase = userDatabase.getReadableDatabase(userProfile.getSalt());

            // disattivo gli altri login prima di salvare quello corrente
            ContentValues clearValues = new ContentValues();
            clearValues.put("active", "");
            // Every row marked 'active' is blanked first. After the upsert below, only rows for
            // the current identifier are marked active.
            writableDatabase.update("login", clearValues, "active = ?", new String[] {"active"});

            // Upsert by identifier: the row is updated when one exists for this email, inserted
            // otherwise.
            Cursor cursor = readableDatabase.query("login", null, "email = ?", new String[]{email}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                writableDatabase.update("login", tlValues, "email = ?", new String[]{email});
            } else {
                writableDatabase.insert("login", null, tlValues);
            }
            cursor.close();

            // Personal data is written only when the server sent it; otherwise any stored row is
            // left as it was.
            UserInfo dati = userProfile.getUserInfo();

            if(dati != null) {
                Cursor cursorDati = readableDatabase.query("personal_data", null, "email = ?", new String[]{email}, null, null, null);

                ContentValues valuesPD = new ContentValues();
                valuesPD.put("email", email);
                valuesPD.put("age", dati.getAge());
                valuesPD.put("cap", dati.getCap());
                valuesPD.put("fkUser", dati.getFkUser());
                valuesPD.put("gender", dati.getGender());
                valuesPD.put("phone", dati.getPhone());
                valuesPD.put("surname", dati.getSurname());
                valuesPD.put("name", dati.getName());
                valuesPD.put("picture", dati.getPicture());
                valuesPD.put("town", dati.getTown());

                if (cursorDati != null && cursorDati.getCount() > 0) {
                    cursorDati.moveToFirst();
                    writableDatabase.update("personal_data", valuesPD, "email = ?", new String[]{email});
                } else {
                    writableDatabase.insert("personal_data", null, valuesPD);
                }
                cursorDati.close();
            }

            readableDatabase.close();
            writableDatabase.close();

            // The display name falls back to the profile email when personal data or its name is
            // missing or empty. For a phone login this is still the profile email, not the typed
            // number.
            String name = dati != null ? dati.getName() : null;
            if(name == null || name.isEmpty()) {
                name = userProfile.getEmail();
            }

            // Trasformo l'utente ricevuto nel tipo usato dall'app e lo salvo
            StampProgress user = new StampProgress(name, 0, 0, userProfile.getEmail());
            // The session object is built with the display name, zero for its two numeric
            // arguments, and the profile email.
            UserSession.getInstance().saveUser(user);

            // al primo accesso apro il tutorial, altrimenti la home
            if (isFirstTime) {
                ActivityNavigator.openTutorial(this, true, true);
            } else {
                ActivityNavigator.openHome(this, true);
            }
            // finish closes the login screen after navigation, so it is not left below the new
            // screen.
            finish();
        } catch (KeyChainException e) {
            // Crypto and encoding failures are only printed. No navigation happens and the
            // progress view is already hidden, so the user stays on the form.
            e.printStackTrace();
        } catch (CryptoInitializationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the progress UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    final void showProgress(final boolean show) {
        // Package-private, so the listener classes in this package can call it. On API 13 and
        // later the visibility is set at once, the alpha animates toward 1 or 0, and the end
        // listener sets the visibility again. Older versions only toggle visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(show ? View.VISIBLE
                                    : View.GONE);
                        }
                    });
        } else {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The task-start callbacks in this class only show the progress view.
     */
    @Override
    public void onLoginStarted() {
        showProgress(true);
    }

    @Override
    public void onLoginUserStarted() {
        showProgress(true);
    }

    /**
     * Result of the SMS code sent by InsertUserTask from the 405 dialog. A 200 retries the
     * password login, a 403 reports a wrong code, and any other code shows a generic error
     * followed by the number. A null status only hides progress.
     */
    @Override
    public void onInsertFinished(final ResponseStatus responseStatus) {
        showProgress(false);

        if (responseStatus != null) {

            if (responseStatus.getResponseCode() == 200) {

                // The code was accepted, so the login is retried with the values still in the
                // form. This works because onLoginUserFinished already cleared loginTask.
                attemptLogin();

            } else if (responseStatus.getResponseCode() == 403) {
                AlertDialog.Builder errorInsertDialog = new AlertDialog.Builder(this);
                errorInsertDialog
                        .setMessage("Codice errato")
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    }
                                });
                errorInsertDialog.show();
            } else {
                AlertDialog.Builder errorInsertDialog = new AlertDialog.Builder(this);
                errorInsertDialog
                        .setMessage(getString(R.string.generic_error) + " " + responseStatus.getResponseCode())
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    }
                                });
                errorInsertDialog.show();
            }
        }
    }

    @Override
    public void onLoginUserCancelled() {
        // Clearing loginTask lets the user tap login again after a cancelled password login.
        loginTask = null;
        showProgress(false);
    }

    /**
     * Result of ProfileLoginTask from the Facebook flow. On 200 with role 2 it stores the session
     * like saveLoginData, but it keys everything by the profile email and reuses the helper made
     * in onCreate. Other roles only hide progress; a non-200 code and a null profile show error
     * dialogs.
     */
    @Override
    public void onLoginSuccess(final UserProfile userProfile) {
        loginTask = null;
        if (userProfile != null) {
            if (userProfile.getResponseCode() == 200) {
                showProgress(false);
                // Role 2 is the only role that proceeds. For any other role nothing is stored and
                // the user stays on the form.
                if (userProfile.getFkUserRole() == 2) {
                    passwordField.setText("");

                    // The profile email must be non-null here, or trim throws.
                    String email = userProfile.getEmail().trim().toLowerCase();

                    SharedPreferences preferences = getSharedPreferences(getString(R.string.preference), MODE_PRIVATE);

                    boolean isFirstTime = preferences.getBoolean(getString(R.string.first_time) + email, true);
                    // Same shared 'check' salt as in saveLoginData: a salt saved by an earlier
                    // password login also overrides the Facebook profile's salt.
                    String check = preferences.getString("check", null);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("user", email);

                    final SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(this, CryptoConfig.KEY_256);
                    final Crypto crypto = AndroidConceal.get().createDefaultCrypto(keyChain);

                    try {
                        // uso il salt per criptare i dati del database
                        if (check != null) {

                            byte[] bytes = crypto.decrypt(Base64.decode(check, Base64.DEFAULT), Entity.create("entity_id"));
                            String original = new String(bytes, "UTF-8");

                            userProfile.setSalt(original);
                        } else {
                            byte[] cipherText = crypto.encrypt(userProfile.getSalt().getBytes("UTF-8"), Entity.create("entity_id"));
                            editor.putString("check", Base64.encodeToString(cipherText, Base64.DEFAULT));
                        }

                        AppStore.getInstance().getCache().put("user", userProfile);
                        editor.commit();

                        ContentValues tlValues = new ContentValues();

                        tlValues.put("email", email);
                        tlValues.put("token", userProfile.getLoginToken());
                        tlValues.put("fkUser", userProfile.getId());
                        tlValues.put("active", "active");

                        // Uses the helper created in onCreate rather than a new one.
                        SQLiteDatabase writableDatabase = userDatabase.getWritableDatabase(userProfile.getSalt());
                        SQLiteDatabase readableDatabase = userDatabase.getReadableDatabase(userProfile.getSalt());

                        // disattivo gli altri login prima di salvare quello corrente
                        ContentValues clearValues = new ContentValues();
                        clearValues.put("active", "");
                        // As in saveLoginData, every other login row loses its active mark before
                        // this one is upserted.
                        writableDatabase.update("login", clearValues, "active = ?", new String[] {"active"});

                        Cursor cursor = readableDatabase.query("login", null, "email = ?", new String[]{email}, null, null, null);

                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            writableDatabase.update("login", tlValues, "email = ?", new String[]{email});
                        } else {
                            writableDatabase.insert("login", null, tlValues);
                        }
                        cursor.close();

                        UserInfo dati = userProfile.getUserInfo();

                        if(dati != null) {
                            Cursor cursorDati = readableDatabase.query("personal_data", null, "email = ?", new String[]{userProfile.getEmail().toLowerCase()}, null, null, null);

                            ContentValues valuesPD = new ContentValues();
                            valuesPD.put("email", email);
                            valuesPD.put("age", dati.getAge());
                            valuesPD.put("cap", dati.getCap());
                            valuesPD.put("fkUser", dati.getFkUser());
                            valuesPD.put("gender", dati.getGender());
                            valuesPD.put("phone", dati.getPhone());
                            valuesPD.put("surname", dati.getSurname());
                            valuesPD.put("name", dati.getName());
                            valuesPD.put("picture", dati.getPicture());
                            valuesPD.put("town", dati.getTown());

                            if (cursorDati != null && cursorDati.getCount() > 0) {
                                cursorDati.moveToFirst();
                                writableDatabase.update("personal_data", valuesPD, "email = ?", new String[]{email});
                            } else {
                                writableDatabase.insert("personal_data", null, valuesPD);
                            }
                            cursorDati.close();
                        }

                        readableDatabase.close();
                        writableDatabase.close();

                        String name = dati != null ? dati.getName() : null;
                        if(name == null || name.isEmpty()) {
                            name = userProfile.getEmail();
                        }

                        // Trasformo l'utente ricevuto nel tipo usato dall'app e lo salvo
                        StampProgress user = new StampProgress(name, 0, 0, userProfile.getEmail());
                        UserSession.getInstance().saveUser(user);

                        // al primo accesso apro il tutorial, altrimenti la home
                        if (isFirstTime) {
                            ActivityNavigator.openTutorial(this, true, true);
                        } else {
                            ActivityNavigator.openHome(this, true);
                        }
                        // Errors below are only printed; the progress view was hidden earlier, so
                        // the user remains on the form.
                        finish();
                    } catch (KeyChainException e) {
                        e.printStackTrace();
                    } catch (CryptoInitializationException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                showProgress(false);
                // Any non-200 code is shown with its number appended to the generic error text.
                AlertDialog.Builder errorInsertDialog = new AlertDialog.Builder(this);
                errorInsertDialog
                        .setMessage(getString(R.string.generic_error) + " " + userProfile.getResponseCode())
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    }
                                });
                errorInsertDialog.show();
            }
        } else {
            // A null profile is treated as the server being unreachable.
            showProgress(false);
            AlertDialog.Builder errorInsertDialog = new AlertDialog.Builder(this);
            errorInsertDialog
                    .setMessage(R.string.server_not_reachable)
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            });
            errorInsertDialog.show();
        }
    }

    @Override
    public void onInsertStarted() {
        showProgress(true);
    }

    @Override
    public void onInsertCancelled() {
        showProgress(false);
    }

    /**
     * Stores the login for the profile passed back. saveLoginData reads the identifier from the
     * form, so the form must still hold the values used to log in.
     */
    @Override
    public void onResult(ResponseStatus response, UserProfile userProfile) {
        showProgress(false);
        saveLoginData(userProfile);
    }

    @Override
    public void onUserPermissionStarted() {
        showProgress(true);
    }

    /**
     * Result of TokenLoginTask. On 200 with role 2 it saves the login, or asks for consent first
     * when no privacy permission is recorded. 404 and 403 put errors on the password field, 405
     * asks for an SMS code, and 406 marks the email field. Other codes and a null profile show
     * dialogs.
     */
    @Override
    public void onLoginUserFinished(final UserProfile userProfile) {
        // Cleared before branching, so any outcome below allows a new attempt.
        loginTask = null;
        if (userProfile != null) {
            if (userProfile.getResponseCode() == 200) {
                showProgress(false);
                if (userProfile.getFkUserRole() == 2) {

                    // A null permission means consent was never recorded. The terms dialog leads
                    // to the sharing dialog from PrivacyDialogListener, and saveLoginData is not
                    // called here. Declining the terms only closes the dialog, so nothing is
                    // stored.
                    if (userProfile.getPrivacyPermission() == null) {
                        LayoutInflater layoutInflaterAndroid = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = layoutInflaterAndroid.inflate(R.layout.registration_privacy_dialog, null);
                        TextView statement = (TextView) dialogView.findViewById(R.id.privacy_statement);
                        statement.setText("A seguito dell'aggiornamento è necessario accettare i nostri termini e condizioni e le nostre privacy policy");

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(R.string.app_name)
                                .setView(dialogView)
                                .setPositiveButton(R.string.agree, new PrivacyDialogListener(this, layoutInflaterAndroid, userProfile))
                                .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        saveLoginData(userProfile);
                    }
                }
            } else if (userProfile.getResponseCode() == 404) {
                showProgress(false);
                // Gestione delle response negative
                passwordField.setError(getString(R.string.wrong_user));
                passwordField.requestFocus();
            } else if (userProfile.getResponseCode() == 403) {
                showProgress(false);
                // getResponseDescription must be non-null for a 403, or equals throws. The value
                // 'FBUser' selects the error_fb_user message; anything else means a wrong
                // password.
                if(userProfile.getResponseDescription().equals("FBUser")) {
                    passwordField.setError(getString(R.string.error_fb_user));
                } else {
                    passwordField.setError(getString(R.string.error_incorrect_password));
                }
                passwordField.requestFocus();
            } else if (userProfile.getResponseCode() == 405) {
                // A 405 leaves the progress view shown while the code dialog is open, since only
                // the exit button hides it.
                AlertDialog.Builder codeDialog = new AlertDialog.Builder(this);
                codeDialog.setMessage("Inserisci il codice di verifica ricevuto tramite sms");

                RelativeLayout containerDialog = new RelativeLayout(this);
                final EditText codeField = new EditText(this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The margins are raw pixels, not dp.
                layoutParams.leftMargin= 50;
                layoutParams.rightMargin = 50;
                codeField.setLayoutParams(layoutParams);
                containerDialog.addView(codeField);

                codeDialog.setView(containerDialog);
                codeDialog.setPositiveButton("Invia", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String code = codeField.getText().toString().trim();
                        // Only a non-empty code with network available starts InsertUserTask,
                        // whose result reaches onInsertFinished. Without network a timed dialog
                        // explains why nothing was sent.
                        if (!code.isEmpty()) {
                            if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                                new InsertUserTask(LoginActivity.this, code).execute();
                                dialog.cancel();
                            } else {
                                AppUtils.showTimedDialog(LoginActivity.this, getString(R.string.need_use_midara_answer));
                            }
                        }
                    }
                });

                codeDialog.setNegativeButton("Esci", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        showProgress(false);
                    }
                });

                codeDialog.setCancelable(false);
                codeDialog.show();

            } else if (userProfile.getResponseCode() == 406) {
                showProgress(false);
                // A 406 puts its error on the email field.
                emailField.setError(getString(R.string.error_wrong_type));
                emailField.requestFocus();
            } else {
                showProgress(false);
                AlertDialog.Builder errorInsertDialog = new AlertDialog.Builder(this);
                errorInsertDialog
                        .setMessage(getString(R.string.generic_error) + " " + userProfile.getResponseCode())
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    }
                                });
                errorInsertDialog.show();
            }
        } else {
            // A null profile is shown as the server being unreachable.
            showProgress(false);
            AlertDialog.Builder errorInsertDialog = new AlertDialog.Builder(this);
            errorInsertDialog
                    .setMessage(R.string.server_not_reachable)
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            });
            errorInsertDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Forwards the result to the Facebook CallbackManager, which dispatches it to the
        // FacebookLoginCallback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        RelativeLayout loginLayout = (RelativeLayout) findViewById(R.id.container);

        passwordField = (EditText) findViewById(R.id.password);

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL, sent for Enter without an IME action, submits the login.
                if (id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        phoneField = (PhoneEditText) findViewById(R.id.phone);
        // Phone numbers without a country prefix are parsed with Italy as the default country.
        phoneField.setDefaultCountry("IT");
        phoneField.getEditText().addTextChangedListener(phoneWatcher);

        emailField = (AutoCompleteTextView) findViewById(R.id.email);

        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference), MODE_PRIVATE);
        String emailSave = prefs.getString("user", "");

        // Both watchers are attached before setText, so the saved identifier runs through them and
        // a stored phone number opens the phone field.
        emailField.addTextChangedListener(emailWatcher);

        // Prefills the last identifier saved by a successful login. An empty value leaves the
        // email field visible.
        emailField.setText(emailSave);

        Button registrationButton = (Button) findViewById(R.id.registration_btn);
        registrationButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ActivityNavigator.openRegistration(LoginActivity.this, false);
            }
        });

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        AppUtils.applyTouchHighlight(mEmailSignInButton);
        mEmailSignInButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard, using the email field's window token, before the login
                // attempt.
                imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                attemptLogin();
            }
        });
        mEmailSignInButton.setTextColor(getResources().getColor(R.color.white));

        //Login con Facebook
        callbackManager = CallbackManager.Factory.create();
        facebookButton = (LoginButton) findViewById(R.id.login_button_facebook);
        // Only the email permission is requested; GraphProfileCallback rejects profiles without an
        // email.
        facebookButton.setPermissions( Arrays.asList(new String[]{"email"}) );
        // The registered callback receives results only through onActivityResult, which forwards
        // them to callbackManager.
        facebookButton.registerCallback(callbackManager, new FacebookLoginCallback(this));

        findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

        Button forgotPassword = (Button) findViewById(R.id.forgot_credential);
        AppUtils.applyGrayTextColor(forgotPassword, LoginActivity.this);
        forgotPassword.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ActivityNavigator.openForgotCredential(LoginActivity.this, false);
            }
        });

        // Created up front for onLoginSuccess (Facebook). saveLoginData creates its own.
        userDatabase = new StampDbHelper(this);

        termsView = (TextView) findViewById(R.id.terms_and_conditions);
        SpannableString spanString = new SpannableString(getString(R.string.terms_and_conditions_login));

        ClickableSpan click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityNavigator.openDatiManagement(LoginActivity.this, false);
            }
        };
        // The span covers the whole string, so any tap on the terms text opens the data management
        // screen.
        spanString.setSpan(click, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsView.setText(spanString);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        attachKeyboardListener();
    }

    @OnClick
    public void onLoginFacebookButton(View v) {
        // Forwards the click to the Facebook LoginButton, which starts the flow ending in
        // FacebookLoginCallback.
        facebookButton.performClick();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow in the action bar behaves like back.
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
    public void onCancel() {
        // This and onLoginCancelled only hide progress; unlike onLoginUserCancelled they do not
        // clear loginTask.
        showProgress(false);
    }

    @Override
    protected void onKeyboardHidden() {
         termsView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onKeyboardShown(int keyboardHeight) {
        // The terms text is hidden while the keyboard is up and shown again by onKeyboardHidden.
        termsView.setVisibility(View.GONE);
    }

    @Override
    public void onLoginCancelled() {
        showProgress(false);
    }
}
