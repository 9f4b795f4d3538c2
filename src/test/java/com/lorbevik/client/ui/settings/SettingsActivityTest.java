/*
 * Robolectric tests that drive the settings screen, and the screens it opens, through the app's
 * own click handlers. They then check the effects on screen, on the backend and in local storage.
 * Each test reaches settings from home through settings(), follows each newly started screen with
 * AppDriver.next(), and uses AppDriver.until to wait for work the app finishes asynchronously,
 * such as backend calls. The backend is fetched in setUp before any screen opens. click idles the
 * main looper so throttled taps register, post calls the backend directly with a given session,
 * and sharedIntent unwraps the intent inside a share chooser.
 */
package com.lorbevik.client.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import app.api.model.UserProfile;

import com.lorbevik.client.AppDriver;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.login.LicenseActivity;
import com.lorbevik.client.login.LoginActivity;
import com.lorbevik.client.login.TermsConditionsSettings;
import com.lorbevik.client.ui.splash.SplashActivity;
import com.lorbevik.client.ui.tutorial.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.BackendServer;
import net.sqlcipher.database.SQLiteDatabase;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Kept so a test can read what the app sent to the backend, such as the records the suggest
     * actions leave in savedConfigurations().
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
    }

    /** Home's settings button, through the app's own click handler. */
    static Activity settings() {
        // performClick runs the button's real listener, so the screen it starts is the one
        // AppDriver.next() hands back.
        AppDriver.home().findViewById(R.id.settingButton).performClick();
        return AppDriver.next();
    }

    /** A click after the screen's click throttle has passed. */
    static void click(Activity activity, int id) {
        // Robolectric's paused main looper moves its clock only when idled, so without this second
        // a tap soon after the previous one would land inside the throttle window and do nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    /** Posts JSON straight to the stand-in backend and returns its answer. */
    static String post(String path, String json) throws IOException {
        // The root URL comes from the same backend.rootUrl property the app's clients use, and the
        // path is appended to it, for example "stampStatistics/v1/saveConfiguration".
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("backend.rootUrl") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Closing the stream finishes the request body before the answer is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The outcome is read from the body text, as the logout test does when it looks for "403".
        // An HTTP error status would instead raise IOException here.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static Intent sharedIntent() {
        // Share actions start a chooser rather than the target itself, so the next started
        // activity must be ACTION_CHOOSER, and the real intent travels inside it as EXTRA_INTENT.
        // Reading the started activity also removes it from Robolectric's queue.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void logoutUnregistersCleansUpAndReturnsToLogin() throws IOException {
        Activity settings = settings();
        // The profile is read before logging out, because logout empties the cache (see the last
        // assertion), and its token, id and salt are needed afterwards.
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        // The session that saveConfiguration checks: the login token goes under "name" and the
        // user id under "fkUser". The same call succeeds while the session is live and answers 403
        // once logout has ended it.
        String session = "{\"name\":\"" + user.getLoginToken() + "\",\"fkUser\":\"" + user.getId() + "\"}";
        // Logout asks for confirmation first; only the dialog's positive button carries it out.
        settings.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After logout the app passes through the splash screen, which then routes to login
        // because no stored login remains.
        assertTrue(AppDriver.next() instanceof SplashActivity);
        assertTrue(AppDriver.next() instanceof LoginActivity);
        // The backend unregistration runs in the background, so this polls until the old session
        // is refused. The IOException is wrapped because the lambda cannot throw a checked
        // exception.
        AppDriver.until(() -> {
            try {
                return post("stampStatistics/v1/saveConfiguration", session).contains("403");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // The SQLCipher database is opened with the user's salt as its password; the login row for
        // that email must be gone.
        SQLiteDatabase db = new StampDbHelper(settings).getReadableDatabase(user.getSalt());
        Cursor login = db.query("login", null, "email = ?", new String[]{AppDriver.MARIO}, null, null, null);
        assertEquals(0, login.getCount());
        login.close();
        db.close();
        assertTrue(AppStore.getInstance().getCache().isEmpty());
    }

    @Test
    public void suggestFromSettingsAndFromInfoSharesAndSaves() {
        Activity settings = settings();
        settings.findViewById(R.id.suggest).performClick();
        // Both entry points share a text holding the store link with the app's "id=" parameter,
        // and each also records a saved configuration on the backend.
        assertTrue(sharedIntent().getStringExtra(Intent.EXTRA_TEXT).contains("id=com.lorbevik.client"));
        // The record is sent asynchronously, so the count is polled; the second share must raise
        // it to exactly 2.
        AppDriver.until(() -> backend.savedConfigurations().size() == 1);

        settings.findViewById(R.id.info_app).performClick();
        Activity info = AppDriver.next();
        info.findViewById(R.id.suggest_app).performClick();
        assertTrue(sharedIntent().getStringExtra(Intent.EXTRA_TEXT).contains("id=com.lorbevik.client"));
        AppDriver.until(() -> backend.savedConfigurations().size() == 2);
        // Index 1 is the record from the info screen: user id 1, no configId sent (hence "null"),
        // and the value the app sends for a suggestion.
        assertEquals("1/null/applicazione suggerita", backend.savedConfigurations().get(1));
    }

    @Test
    public void suggestAfterARestoreWithoutACachedProfileStillShares() {
        Activity settings = settings();
        // Android restores the screen in a new process, whose in-memory store is empty.
        AppStore.getInstance().getCache().clear();
        // setup() runs the full create-start-resume cycle on a new instance with the old intent,
        // so the screen must rebuild without the cached profile.
        Activity restored = Robolectric.buildActivity(SettingsActivity.class, settings.getIntent()).setup().get();
        // The click helper waits out the throttle before each tap on the rebuilt screens. Only the
        // share is checked here, not any backend record.
        click(restored, R.id.suggest);
        assertTrue(sharedIntent().getStringExtra(Intent.EXTRA_TEXT).contains("id=com.lorbevik.client"));
        click(restored, R.id.info_app);
        click(AppDriver.next(), R.id.suggest_app);
        assertTrue(sharedIntent().getStringExtra(Intent.EXTRA_TEXT).contains("id=com.lorbevik.client"));
    }

    @Test
    public void contactUsWritesAnEmail() {
        settings().findViewById(R.id.contact_us).performClick();
        AppDriver.next().findViewById(R.id.write_email).performClick();
        Intent email = sharedIntent();
        // message/rfc822 marks the chooser's target as an email; the first EXTRA_EMAIL entry is
        // the recipient.
        assertEquals("message/rfc822", email.getType());
        assertEquals("info@company.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void helpShowsTheFaqKeepsOneOpenAndReplaysTheTutorial() {
        settings().findViewById(R.id.help).performClick();
        Activity help = AppDriver.next();
        ExpandableListView questions = help.findViewById(R.id.questionslvExp);
        // The FAQ has 13 question groups, and the first group's only child is the answer string
        // from resources.
        assertEquals(13, questions.getExpandableListAdapter().getGroupCount());
        assertEquals(help.getString(R.string.whats_midara_answer), questions.getExpandableListAdapter().getChild(0, 0));
        // Expanding a second group must collapse the first, since the screen keeps one answer open
        // at a time.
        questions.expandGroup(0);
        questions.expandGroup(1);
        assertFalse(questions.isGroupExpanded(0));
        assertTrue(questions.isGroupExpanded(1));

        help.findViewById(R.id.welcome_message_rl).performClick();
        Activity tutorial = AppDriver.next();
        assertTrue(tutorial instanceof TutorialActivity);
        // The default is true, so the assertion also fails when the extra is missing, not only
        // when it is true.
        assertFalse(tutorial.getIntent().getBooleanExtra("isfirst", true));
        // On a replay from help the skip control is hidden.
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.skip).getVisibility());
    }

    @Test
    public void multitouchShowsTheFingersOnTheView() {
        settings().findViewById(R.id.verify).performClick();
        Activity multitouch = AppDriver.next();
        // Three pointers with ids 0, 1 and 2 at x = 10, 50 and 90, all at y = 20, sent as one
        // ACTION_MOVE event. The remaining obtain arguments are meta and button state 0, precision
        // 1 and device, edge flags, source and flags 0.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[3];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[3];
        for (int i = 0; i < 3; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = 10 + 40 * i;
            points[i].y = 20;
        }
        multitouch.findViewById(R.id.multitouch_view).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 3, fingers, points, 0, 0, 1, 1, 0, 0, 0, 0));
        // The screen text as AppDriver.screen renders it must hold the count 3 at the end of a
        // line.
        assertTrue(AppDriver.screen(multitouch).contains("  3\n"));
    }

    @Test
    public void termsFromSettingsAndLicencesFromInfo() {
        Activity settings = settings();
        settings.findViewById(R.id.terms_condition).performClick();
        Activity terms = AppDriver.next();
        assertTrue(terms instanceof TermsConditionsSettings);
        assertTrue(AppDriver.screen(terms).contains(terms.getString(R.string.terms_conditions_text)));

        settings.findViewById(R.id.info_app).performClick();
        // On the info screen, the share_app control opens the licence screen; that is what this
        // test checks.
        AppDriver.next().findViewById(R.id.share_app).performClick();
        Activity licence = AppDriver.next();
        assertTrue(licence instanceof LicenseActivity);
        assertTrue(AppDriver.screen(licence).contains(licence.getString(R.string.license_text)));
    }
}
