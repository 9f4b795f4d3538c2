/*
 * Info screen with two buttons. The first records a suggestion event through ConfigurationSaveTask
 * when a user profile is cached, then opens a share chooser with a fixed plain-text message. The
 * second, underlined, opens the license screen through ActivityNavigator. The screen implements
 * the save task's listener, but its callbacks are empty, so the task's progress and outcome change
 * nothing here.
 */
package com.lorbevik.client.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.api.model.UserProfile;

import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.auth.ConfigurationSaveTask;
import com.lorbevik.client.listener.ThrottledClickListener;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.ui.base.BaseActivity;
import com.lorbevik.client.utils.AppUtils;

public class InfoAppActivity extends BaseActivity implements ConfigurationSaveTask.Listener {

    public static Intent getInfoAppIntent(Context context){
        return new Intent(context, InfoAppActivity.class);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_app);

        Button suggestApp = (Button) findViewById(R.id.suggest_app);
        AppUtils.applyTouchHighlight(suggestApp);
        suggestApp.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // With no profile cached under "user", as in Settings, nothing is saved.
                final UserProfile up = (UserProfile) AppStore.getInstance().getCache().get("user");
                if (up != null) {
                    // The login token goes to the constructor together with a null argument and a
                    // fixed label, and the user id is the execute parameter. The share chooser
                    // below opens whether or not this task runs and does not wait for it.
                    new ConfigurationSaveTask(InfoAppActivity.this, up.getLoginToken(), null, "applicazione suggerita").execute(up.getId());
                }

                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Ciao,\n" +
                        "conosci fidelapp? L’applicazione gratuita che ti permette di raccogliere i timbri fedeltà sul tuo smartphone, eliminando finalmente le tessere cartacee dal portafogli!\n" +
                        "Scarica l'applicazione dal tuo Store:\n" +
                        "\n Google Play:\n" +
                        "https://play.google.com/store/apps/details?id=com.lorbevik.client&hl=en" +
                        "\n\n Apple Store:\n" +
                        "https://itunes.apple.com/it/app/fidelapp/id0000000000?l=en&mt=8");
                // With the text/plain type, any app that accepts plain text is offered as a
                // target.
                shareIntent.setType("text/plain");
                // The chooser title reuses the email-client string even though any text-sharing
                // app may be picked.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.select_email_client)));
            }
        });



        Button shareApp = (Button) findViewById(R.id.share_app);
        AppUtils.applyTouchHighlight(shareApp);
        // OR-ing in the underline flag keeps the button's existing paint flags.
        shareApp.setPaintFlags(shareApp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        shareApp.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Opens the license screen with the flag set to false.
                ActivityNavigator.openLicense(InfoAppActivity.this, false);
            }
        });

        (findViewById(R.id.backButton)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                finish();
            }
        });
    }

    /**
     * Left empty: the save started from the suggest button gives no visible feedback on this
     * screen.
     */
    @Override
    public void onSaveConfigurationStarted() {

    }

    @Override
    public void onSaveConfigurationFinished() {

    }

    @Override
    public void onSaveConfigurationCancelled() {

    }
}
