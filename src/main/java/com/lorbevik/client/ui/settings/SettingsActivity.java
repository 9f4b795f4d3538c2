/*
 * Builds the settings screen: each button gets the same gray text color and a tap handler that
 * mostly opens another screen through ActivityNavigator. The suggest button opens a share chooser
 * and, when a profile is cached, records the suggestion with ConfigurationSaveTask. Logout runs
 * only after a confirmation dialog. With a cached profile, it starts LoginTask, deletes that
 * email's rows from the encrypted database, resets the launcher badge and cancels notifications.
 * In every case it then clears the AppStore cache, ends the Facebook login session and returns to
 * the splash screen.
 */
package com.lorbevik.client.ui.settings;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.api.model.UserProfile;

import com.facebook.login.LoginManager;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.auth.ConfigurationSaveTask;
import com.lorbevik.client.auth.LoginTask;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.listener.ThrottledClickListener;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.ui.base.BaseActivity;
import com.lorbevik.client.utils.AppUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.sqlcipher.database.SQLiteDatabase;

public class SettingsActivity extends BaseActivity implements ConfigurationSaveTask.Listener, LoginTask.Listener {

    /**
     * Callers start this screen through this intent; it carries no extras.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);

        // Each button below is looked up, given the gray_button text color, and later given its
        // own click handler.
        Button changePassword = (Button) findViewById(R.id.change_password);
        AppUtils.applyButtonTextColor(changePassword, this, R.color.gray_button);

        Button help = (Button) findViewById(R.id.help);
        AppUtils.applyButtonTextColor(help, this, R.color.gray_button);

        Button verify = (Button) findViewById(R.id.verify);
        AppUtils.applyButtonTextColor(verify, this, R.color.gray_button);

        Button suggest = (Button) findViewById(R.id.suggest);
        AppUtils.applyButtonTextColor(suggest, this, R.color.gray_button);

        Button contact = (Button) findViewById(R.id.contact_us);
        AppUtils.applyButtonTextColor(contact, this, R.color.gray_button);

        Button termConditions = (Button) findViewById(R.id.terms_condition);
        AppUtils.applyButtonTextColor(termConditions, this, R.color.gray_button);
        // Terms is the only button wired with a plain View.OnClickListener; every other one uses
        // ThrottledClickListener.
        termConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openTermsConditions(SettingsActivity.this, false);
            }
        });

        Button infoApp = (Button) findViewById(R.id.info_app);
        AppUtils.applyButtonTextColor(infoApp, this, R.color.gray_button);

        /*
            Listeners
         */
        changePassword.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ActivityNavigator.openChangePassword(SettingsActivity.this, false);
            }
        });

        help.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ActivityNavigator.openHelp(SettingsActivity.this, false);
            }
        });

        verify.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ActivityNavigator.openMultitouch(SettingsActivity.this, false);
            }
        });

        suggest.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Only EXTRA_TEXT is set and the type is text/plain, so the chooser offers every
                // app that handles ACTION_SEND for plain text.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "Ciao,\nconosci midara? L\u2019applicazione gratuita che ti permette di raccogliere i timbri fedelt\u00e0 sul tuo smartphone, eliminando finalmente le tessere cartacee dal portafogli!\nScarica l'applicazione dal tuo Store:\n\n Google Play:\nhttps://play.google.com/store/apps/details?id=com.lorbevik.client&hl=en\n\n Apple Store:\nhttps://itunes.apple.com/it/app/midara/id1234342111?l=en&mt=8");
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getString(R.string.select_email_client)));
                // With no profile cached under "user", as in logout, nothing is saved.
                UserProfile userProfile = (UserProfile) AppStore.getInstance().getCache().get("user");
                if (userProfile != null) {
                    // The save starts as soon as the chooser is launched, whether or not the user
                    // actually shares. The token goes to the constructor along with a null
                    // argument and a fixed label, and the user id is the task's execute parameter.
                    ConfigurationSaveTask configurationSaveTask = new ConfigurationSaveTask(SettingsActivity.this, userProfile.getLoginToken(), null, "applicazione suggerita");
                    configurationSaveTask.execute(userProfile.getId());
                }
            }
        });

        contact.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                ActivityNavigator.openContactUs(SettingsActivity.this, false);
            }
        });

        infoApp.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                ActivityNavigator.openInfoApp(SettingsActivity.this, false);
            }
        });

        findViewById(R.id.logout).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Logout is reached only through the Yes button. setCancelable(false) stops back
                // presses and outside taps from closing the dialog, and No has a null listener, so
                // it only dismisses the dialog.
                new AlertDialog.Builder(SettingsActivity.this)
                        .setMessage(R.string.logout_confirm)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        });

        findViewById(R.id.backButton).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Finishing this activity returns to whichever screen started it.
                finish();
            }
        });
    }

    /**
     * The server call and the database cleanup need the cached profile, so they run only when
     * "user" is present. Clearing the cache, the Facebook logout and the splash navigation run
     * either way.
     */
    public void logout() {

        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        StampDbHelper dbHelper = new StampDbHelper(this);

        if (user != null) {
            LoginTask loginTask = new LoginTask(this, user.getId(), user.getLoginToken());
            // executeOnExecutor with THREAD_POOL_EXECUTOR lets LoginTask run in parallel, rather
            // than queueing behind other AsyncTasks on the default serial executor.
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // When the profile was built by SplashActivity, its salt holds the decrypted database
            // password, so the same key opens the encrypted database here.
            SQLiteDatabase db = dbHelper.getWritableDatabase(user.getSalt());
            // Only rows matching this email are removed; rows for other emails and all other
            // tables stay.
            db.delete("login", "email = ?", new String[]{user.getEmail()});
            db.delete("advertising_badge", "email = ?", new String[]{user.getEmail()});
            ShortcutBadger.applyCount(this, 0);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
            db.close();
        }

        // Clearing the whole cache removes "user" and "token", so later reads of "user" return
        // null.
        AppStore.getInstance().getCache().clear();
        LoginManager.getInstance().logOut();
        // Once the login row for this email is gone, SplashActivity's query for an active login no
        // longer finds it.
        ActivityNavigator.openSplash(this, true);
    }

    /**
     * The callbacks for both task listeners are empty, so this screen does not react to task
     * progress or results.
     */
    @Override
    public void onSaveConfigurationCancelled() {

    }

    @Override
    public void onSaveConfigurationFinished() {

    }

    @Override
    public void onSaveConfigurationStarted() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onResult() {

    }

    @Override
    public void onUnregisterUserStarted() {

    }
}
