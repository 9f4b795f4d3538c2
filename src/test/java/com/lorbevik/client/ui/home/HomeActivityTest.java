/*
 * Drives Home through AppDriver against the test backend and checks what it shows and where it
 * leads. Each test starts from the fresh backend set up in setUp. The helpers share three
 * techniques: resume replays pause and resume so Home runs its resume-time checks again, dialog
 * waits for a newly shown AlertDialog, and tap reports which activity a button started. The badge
 * test writes straight into the encrypted local database. The privacy tests change the account on
 * the server between Home's first checks and a later resume.
 */
package com.lorbevik.client.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import app.api.model.UserProfile;

import backend.BackendServer;

import com.lorbevik.client.AppDriver;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.session.UserSession;
import com.lorbevik.client.ui.aroundme.AroundmeActivity;
import com.lorbevik.client.ui.card.CardActivity;
import com.lorbevik.client.ui.promo.PromoActivity;
import com.lorbevik.client.ui.settings.PersonalDataActivity;
import com.lorbevik.client.ui.settings.SettingsActivity;
import com.lorbevik.client.ui.splash.SplashActivity;

import java.util.concurrent.ThreadPoolExecutor;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Kept from setUp so the tests can read and change Mario's account on the server side.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
    }

    @Test
    public void greetsWithNameStatisticsAndTheNewMessageMarker() {
        HomeActivity home = AppDriver.home();
        // Points arrive after Home first draws, so the name and awards are read only once the
        // points text has reached 12. The session user must also carry 12 as its limit.
        AppDriver.until(() -> home.pointsText.getText().toString().equals("12"));
        assertEquals("Ciao\nMario / 0", home.nameText.getText() + " / " + home.awardsText.getText());
        assertEquals(12, UserSession.getInstance().getUser().limit);
        assertEquals(View.INVISIBLE, home.newmessage.getVisibility());

        // A message row as the advertising_badge table defines it (the push service will write them).
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        StampDbHelper helper = new StampDbHelper(home);
        // The local database is opened with the cached user's salt as its password. Each handle is
        // closed before the resume and reopened with the same salt for the delete.
        SQLiteDatabase db = helper.getWritableDatabase(user.getSalt());
        ContentValues row = new ContentValues();
        row.put("cardId", 101L);
        row.put("messageNuber", 1);
        row.put("email", user.getEmail());
        row.put("lastModifyTimestamp", System.currentTimeMillis());
        db.insert("advertising_badge", null, row);
        db.close();
        // The marker is checked after a resume, not at once. Inserting one row makes it visible,
        // and deleting every row hides it again on the next resume.
        resume(home);
        assertEquals(View.VISIBLE, home.newmessage.getVisibility());
        db = helper.getWritableDatabase(user.getSalt());
        db.delete("advertising_badge", null, null);
        db.close();
        resume(home);
        assertEquals(View.INVISIBLE, home.newmessage.getVisibility());
    }

    @Test
    public void theButtonsOpenTheSectionsOncePerVisit() {
        HomeActivity home = AppDriver.home();
        // Each tap returns the activity class it started. The first three buttons open their
        // screens with no resume between them, but Promotions then starts nothing. After Home is
        // paused and resumed it opens, and a further resume is needed before Around me opens.
        assertEquals(PersonalDataActivity.class, tap(home, R.id.profileButton));
        assertEquals(SettingsActivity.class, tap(home, R.id.settingButton));
        assertEquals(CardActivity.class, tap(home, R.id.cardsButton));
        assertNull(tap(home, R.id.promotionsButton));
        resume(home);
        assertEquals(PromoActivity.class, tap(home, R.id.promotionsButton));
        resume(home);
        assertEquals(AroundmeActivity.class, tap(home, R.id.aroundMeButton));
    }

    @Test
    public void agreeingToBothPrivacyDialogsSavesTheConsent() {
        homeWithConsentWithdrawn();
        dialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Agreeing to the first dialog brings up a second one, titled Condivisione dati. The test
        // waits for a dialog other than the first before clicking.
        AlertDialog sharing = dialog(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Condivisione dati", shadowOf(sharing).getTitle().toString());
        sharing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The consent is saved in the background, so the test polls the server account until the
        // flag exists and only then checks that it is true.
        AppDriver.until(() -> backend.account(AppDriver.MARIO).has("privacyPermission"));
        assertTrue(backend.account(AppDriver.MARIO).get("privacyPermission").getAsBoolean());
    }

    @Test
    public void decliningThePrivacyDialogLogsOut() {
        homeWithConsentWithdrawn();
        // Declining returns to the splash screen, drops the cached user and leaves the server
        // account without any privacy flag.
        dialog(null).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppDriver.next() instanceof SplashActivity);
        assertNull(AppStore.getInstance().getCache().get("user"));
        assertFalse(backend.account(AppDriver.MARIO).has("privacyPermission"));
    }

    /** Home, with the consent withdrawn on the server after its first checks; then Home resumes. */
    private void homeWithConsentWithdrawn() {
        HomeActivity home = AppDriver.home();
        // THREAD_POOL_EXECUTOR is typed as a plain Executor, and the cast exposes its task counts.
        // Waiting until the completed count equals the submitted count means Home's first
        // background checks have all ended before the server is changed.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppDriver.until(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        AppDriver.until(() -> true);
        // No dialog may be up yet, because the consent was still present during those first
        // checks.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The consent is withdrawn only now, so the dialog the tests wait for comes from the
        // resume below.
        backend.withdrawPrivacy(AppDriver.MARIO);
        resume(home);
    }

    private static void resume(HomeActivity home) {
        // Pausing and then resuming through Instrumentation runs Home's onPause and onResume again
        // without creating a new activity.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
    }

    /** Waits for a shown dialog other than the one given. */
    private static AlertDialog dialog(AlertDialog previous) {
        // Both conditions are needed. With previous null, any shown dialog matches; with an
        // earlier dialog given, only a newer one that is on screen ends the wait. When nothing has
        // been shown yet, the first condition is false and isShowing is not called.
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button; returns the screen it starts, or null. */
    private static Class<?> tap(HomeActivity home, int button) {
        // An always-true condition, so these calls matter only for the work AppDriver.until does
        // around its check: once before the click and once after it.
        AppDriver.until(() -> true);
        home.findViewById(button).performClick();
        AppDriver.until(() -> true);
        // getNextStartedActivity takes the next started intent off the application's record, so
        // each tap sees only what was left after earlier ones were taken. Null means nothing was
        // started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // The component's class name is turned back into a Class. A missing class is rethrown
            // unchecked so the helper can return a plain value.
            return started == null ? null : Class.forName(started.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
