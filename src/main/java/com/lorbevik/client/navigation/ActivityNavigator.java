/*
 * Static helpers for moving between screens. Each method first returns at once when
 * PreferencesManager's isEnabled is set, doing nothing and leaving old open even if close is true.
 * Otherwise it builds the target activity's intent from that activity's own factory, adds
 * FLAG_ACTIVITY_CLEAR_TOP, starts it from old and finishes old when close is true. A few methods
 * also add FLAG_ACTIVITY_NO_ANIMATION, suppress the transition with overridePendingTransition, or
 * put a boolean extra on the intent. No state is kept between calls.
 */
package com.lorbevik.client.navigation;

import android.app.Activity;
import android.content.Intent;

import com.lorbevik.client.data.model.Card;
import com.lorbevik.client.data.model.Promo;
import com.lorbevik.client.login.DatiManagement;
import com.lorbevik.client.login.ForgotCredentialActivity;
import com.lorbevik.client.login.LicenseActivity;
import com.lorbevik.client.login.LoginActivity;
import com.lorbevik.client.login.TermsConditionsSettings;
import com.lorbevik.client.session.PreferencesManager;
import com.lorbevik.client.ui.aroundme.AroundmeActivity;
import com.lorbevik.client.ui.card.CardActivity;
import com.lorbevik.client.ui.detail.DetailActivity;
import com.lorbevik.client.ui.detail.MessageActivity;
import com.lorbevik.client.ui.home.HomeActivity;
import com.lorbevik.client.ui.promo.PromoActivity;
import com.lorbevik.client.ui.registration.RegistrationActivity;
import com.lorbevik.client.ui.settings.ChangePasswordActivity;
import com.lorbevik.client.ui.settings.ContactUsActivity;
import com.lorbevik.client.ui.settings.HelpActivity;
import com.lorbevik.client.ui.settings.InfoAppActivity;
import com.lorbevik.client.ui.settings.MultitouchActivity;
import com.lorbevik.client.ui.settings.PersonalDataActivity;
import com.lorbevik.client.ui.settings.SettingsActivity;
import com.lorbevik.client.ui.splash.SplashActivity;
import com.lorbevik.client.ui.tutorial.TutorialActivity;

public class ActivityNavigator {

    //Go to another Activity
    public static void openAroundMe(Activity old, boolean close) {
        // This guard appears in every method and comes before startActivity, so a blocked call has
        // no side effects at all.
        if (PreferencesManager.getInstance().isEnabled) return;
        // The target activity builds its own intent; this method only adds flags and extras to it.
        Intent intent = AroundmeActivity.createIntent(old);
        // If an instance of the target is already in the task, the activities above it, old
        // included, are finished and that instance is brought forward. So old may close even when
        // close is false.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Skips the window animation when the new activity appears.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        old.startActivity(intent);
        // finish() comes after startActivity, so old stays until the new screen has been
        // requested. With close false, old remains on the back stack unless CLEAR_TOP removed it.
        if (close)
            old.finish();
    }

    public static void openCard(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = CardActivity.createIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    /**
     * Unlike the screens above, no NO_ANIMATION flag is added, so the default transition plays.
     */
    public static void openChangePassword(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = ChangePasswordActivity.getChangePasswordIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    public static void openContactUs(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = ContactUsActivity.getContactUsIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    public static void openDatiManagement(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = DatiManagement.createIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    /**
     * card is handed to DetailActivity's intent factory, and showDeadlineMessage travels as an
     * extra.
     */
    public static void openDetail(Activity old, Card card, boolean close, boolean showDeadlineMessage) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = DetailActivity.createIntent(old, card);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Extras are looked up by exact key, so this string has to match the one the receiving
        // activity reads.
        intent.putExtra("displayDeadline",showDeadlineMessage);
        old.startActivity(intent);
        if (close) {
            old.finish();
            // Placed right after finish() to cancel the closing animation. It runs only when close
            // is true.
            old.overridePendingTransition(0, 0);
        }
    }

    /**
     * Same pattern as openAroundMe, but the selected Promo is passed to MessageActivity's factory.
     */
    public static void openMessage(Activity old, Promo promoFromSelectedCard, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = MessageActivity.createIntent(old, promoFromSelectedCard);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    public static void openForgotCredential(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = ForgotCredentialActivity.createIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    public static void openHelp(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = HelpActivity.getHelpIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    public static void openHome(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = HomeActivity.createIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    public static void openInfoApp(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = InfoAppActivity.getInfoAppIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    public static void openLicense(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = LicenseActivity.createIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    public static void openLogin(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = LoginActivity.createIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    public static void openMultitouch(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = MultitouchActivity.getMultitouchIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    public static void openPersonalData(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = PersonalDataActivity.newIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    public static void openPromo(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = PromoActivity.createIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    /**
     * Plain CLEAR_TOP launch, but unlike openDetail the transition override below sits outside the
     * if.
     */
    public static void openRegistration(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = RegistrationActivity.createIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
        // Runs whether or not close is true, so the transition for starting RegistrationActivity
        // is suppressed in both cases.
        old.overridePendingTransition(0,0);
    }

    public static void openSettings(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = SettingsActivity.newIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    public static void openSplash(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = SplashActivity.newIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    public static void openTermsConditions(Activity old, boolean close) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = TermsConditionsSettings.createIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

    /**
     * isFirst is stored on the intent under the key "isfirst". The key is case sensitive and all
     * lower case, unlike the parameter name.
     */
    public static void openTutorial(Activity old, boolean close,boolean isFirst) {
        if (PreferencesManager.getInstance().isEnabled) return;
        Intent intent = TutorialActivity.newIntent(old);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isfirst",isFirst);
        old.startActivity(intent);
        if (close)
            old.finish();
    }

}
