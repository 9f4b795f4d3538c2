/*
 * Screen where the signed-in user changes their password. The form is checked locally field by
 * field; when the network is available, a LoginUserTask then runs with the old and new passwords
 * and the cached user's login token and id. The task reports back through the Listener methods,
 * which show or hide the progress view. onResult turns a 200 into a success toast and closes the
 * screen, and turns a 403 into a wrong-password toast. The user profile is read once, when the
 * screen is created, from the AppStore cache under "user".
 */
package com.lorbevik.client.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.api.model.ResponseStatus;
import app.api.model.UserProfile;

import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.auth.LoginUserTask;
import com.lorbevik.client.listener.ThrottledClickListener;
import com.lorbevik.client.ui.base.BaseActivity;
import com.lorbevik.client.utils.AppUtils;

public class ChangePasswordActivity extends BaseActivity implements LoginUserTask.Listener {

    /**
     * Shown from onStarted until onResult or onCancel hides it again.
     */
    private View progressView;

    public static Intent getChangePasswordIntent(Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }

    @Override
    public void onResult(ResponseStatus status) {
        progressView.setVisibility(View.INVISIBLE);
        if (status != null) {
            if (status.getResponseCode().longValue() == 200L) {
                Toast.makeText(this, getString(R.string.changed_password), Toast.LENGTH_LONG).show();
                finish();
            } else if (status.getResponseCode().longValue() == 403L) {
                Toast.makeText(this, getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onStarted() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel() {
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        this.progressView = findViewById(R.id.progress);
        // Read once at creation; the submit handler uses this same profile for the token and the
        // id.
        final UserProfile up = (UserProfile) AppStore.getInstance().getCache().get("user");
        final EditText oldPassword = (EditText) findViewById(R.id.old_password);
        final EditText newPassword = (EditText) findViewById(R.id.new_password);
        final EditText newPasswordRepeat = (EditText) findViewById(R.id.new_password_repeat);
        Button submitButton = (Button) findViewById(R.id.modify_password);
        submitButton.setTextColor(getResources().getColor(R.color.white));
        AppUtils.applyTouchHighlight(submitButton);
        submitButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Only the first failing check is reported, in the order: old password, new
                // password, repeat, validity, match. For example, with both new fields empty, only
                // the new password field shows an error.
                boolean cancel = false;
                View focusView = null;

                // Check that all fields are filled, the new password is valid and both copies match.
                if (TextUtils.isEmpty(oldPassword.getText())) {
                    oldPassword.setError(getString(R.string.error_field_required));
                    focusView = oldPassword;
                    cancel = true;
                } else if (TextUtils.isEmpty(newPassword.getText())) {
                    newPassword.setError(getString(R.string.error_field_required));
                    focusView = newPassword;
                    cancel = true;
                } else if (TextUtils.isEmpty(newPasswordRepeat.getText())) {
                    newPasswordRepeat.setError(getString(R.string.error_field_required));
                    focusView = newPasswordRepeat;
                    cancel = true;
                } else if (!TextUtils.isEmpty(newPassword.getText()) && !AppUtils.isValidPassword(newPassword.getText().toString())) {
                    newPassword.setError(getString(R.string.error_invalid_password));
                    focusView = newPassword;
                    cancel = true;
                } else if (!newPassword.getText().toString().equals(newPasswordRepeat.getText().toString())) {
                    newPasswordRepeat.setError(getString(R.string.error_not_match_password));
                    focusView = newPasswordRepeat;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; don't attempt the change.
                    focusView.requestFocus();
                } else {
                    // Hides the keyboard before the request starts, so the progress view is not
                    // covered.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(newPasswordRepeat.getWindowToken(), 0);
                    if (AppUtils.isNetworkAvailable(ChangePasswordActivity.this)) {
                        // The token goes to the constructor with both trimmed passwords, and the
                        // user id is the execute parameter.
                        new LoginUserTask(ChangePasswordActivity.this, oldPassword.getText().toString().trim(), newPassword.getText().toString().trim(), up.getLoginToken()).execute(up.getId());
                    }
                    else {
                        // Without a network connection nothing is sent; the dialog's OK button
                        // only closes it.
                        new AlertDialog.Builder(ChangePasswordActivity.this).setMessage(R.string.internet_connection).setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                }
            }
        });

        (findViewById(R.id.backButton)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Closes the screen without saving any entered text.
                finish();
            }
        });
    }
}
