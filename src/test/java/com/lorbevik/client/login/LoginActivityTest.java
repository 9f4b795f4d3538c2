/*
 * Exercises the login screen end to end against the local backend: setUp starts the app and
 * reaches the login activity, then each test types into its fields, taps its buttons or answers
 * its dialogs. Outcomes are read from the next started activity, the user profile cached in
 * AppStore, the shared preferences, field errors and dialog messages. Which answer a login gets
 * depends on the account it names in the backend's data: a wrong password, a refused account type,
 * an SMS check or a privacy consent.
 */
package com.lorbevik.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.lorbevik.client.AppDriver;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.session.UserSession;
import com.lorbevik.client.ui.home.HomeActivity;
import com.lorbevik.client.ui.tutorial.TutorialActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.model.UserProfile;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendServer backend;
    private LoginActivity login;

    /**
     * The launch must end on the login screen, as the assignment to a LoginActivity requires.
     */
    @Before
    public void setUp() {
        backend = AppDriver.backend();
        AppDriver.launch();
        login = AppDriver.next();
    }

    private TextView field(int id) {
        return login.findViewById(id);
    }

    /** Types the identifier and the password and presses Enter in the password field. */
    private void submit(String id, String password) {
        field(R.id.email).setText(id);
        field(R.id.password).setText(password);
        // IME_NULL is the action id of the Enter key, so the login starts from the password
        // field's editor action.
        field(R.id.password).onEditorAction(EditorInfo.IME_NULL);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void emailLoginStoresTheSessionAndOpensTheTutorialTheFirstTime() {
        // The trailing space and the capitals are evened out before the account is matched, as the
        // cached email below equals AppDriver.MARIO.
        submit("Mario.Rossi@example.com ", "Password1");
        assertTrue(AppDriver.next() instanceof TutorialActivity);
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        assertEquals(AppDriver.MARIO, user.getEmail());
        assertTrue(user.getLoginToken().length() > 0);
        // The logged-in user's email is stored under the key "user" in the preference file named
        // by R.string.preference.
        SharedPreferences preferences = login.getSharedPreferences(login.getString(R.string.preference), Context.MODE_PRIVATE);
        assertEquals(AppDriver.MARIO, preferences.getString("user", null));
        assertEquals("Mario", UserSession.getInstance().getUser().name);
    }

    @Test
    public void phoneLoginOpensHomeOnceTheTutorialWasSeen() {
        // The tutorial flag is keyed by the first_time string followed by the number in
        // international form; with false stored for this user, the login goes to Home.
        login.getSharedPreferences(login.getString(R.string.preference), Context.MODE_PRIVATE).edit()
                .putBoolean(login.getString(R.string.first_time) + "+393471234567", false).commit();
        submit("+39 347 1234567", "Password3");
        assertTrue(AppDriver.next() instanceof HomeActivity);
    }

    @Test
    public void eachAnswerCodeShowsItsMessage() {
        // Each row holds an identifier, a password and the error the password field must then
        // show: error_incorrect_password, error_fb_user and wrong_user in turn.
        String[][] cases = {
                {AppDriver.MARIO, "Password9", login.getString(R.string.error_incorrect_password)},
                {"anna.verdi@example.com", "Password9", login.getString(R.string.error_fb_user)},
                {"nessuno@example.com", "Password9", login.getString(R.string.wrong_user)},
        };
        for (String[] c : cases) {
            submit(c[0], c[1]);
            // Each submit reuses the same fields, so the loop waits for that row's error before
            // typing the next one.
            AppDriver.until(() -> c[2].equals(String.valueOf(field(R.id.password).getError())));
        }
        submit("cassa@forno-bianchi.example", "Merchant1");
        // This account's type is refused with error_wrong_type, and the error lands on the email
        // field, not on the password.
        AppDriver.until(() -> login.getString(R.string.error_wrong_type).equals(String.valueOf(field(R.id.email).getError())));

        // The callback is called directly with a bare profile carrying code 500, which gets
        // generic_error followed by a space and the code.
        AlertDialog other = AppDriver.dialog(() -> login.onLoginUserFinished(new UserProfile().set("responseCode", 500L)));
        assertEquals(login.getString(R.string.generic_error) + " 500", message(other));

        // With the submit run inside AppDriver.offline, the dialog returned must carry
        // server_not_reachable.
        AlertDialog none = AppDriver.offline(() -> AppDriver.dialog(() -> submit(AppDriver.MARIO, "Password1")));
        assertEquals(login.getString(R.string.server_not_reachable), message(none));
    }

    @Test
    public void smsCodeVerifiesTheAccountAndLogsIn() {
        // This number's account asks for an SMS code; the dialog's view holds the code field as
        // its first child.
        AlertDialog code = AppDriver.dialog(() -> submit("+393401112233", "Password4"));
        ((EditText) ((ViewGroup) shadowOf(code).getView()).getChildAt(0)).setText("000000");
        // A wrong code opens a second dialog instead of logging in.
        AlertDialog wrong = AppDriver.dialog(() -> code.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals("Codice errato", message(wrong));

        // After the wrong code the login starts again from the fields, and a new code dialog
        // accepts 482913 and goes on to the tutorial.
        AlertDialog again = AppDriver.dialog(() -> submit("+393401112233", "Password4"));
        ((EditText) ((ViewGroup) shadowOf(again).getView()).getChildAt(0)).setText("482913");
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.next() instanceof TutorialActivity);
    }

    @Test
    public void privacyConsentAfterAnUpdateIsSentThenTheLoginGoesOn() {
        // This account needs consent after a privacy update: the terms dialog is accepted, then
        // the data-sharing one, and only then does the login go on.
        AlertDialog terms = AppDriver.dialog(() -> submit("lucia.bianchi@example.com", "Password2"));
        AlertDialog sharing = AppDriver.dialog(() -> terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        sharing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.next() instanceof TutorialActivity);
        // The backend's account record shows the accepted consent as privacyPermission true.
        assertTrue(backend.account("lucia.bianchi@example.com").get("privacyPermission").getAsBoolean());
    }

    @Test
    public void facebookLoginSignsInTheAccountOfTheFacebookProfile() throws Exception {
        // The profile given here is what the Facebook button's login hands to the app; its email
        // picks the account that is signed in.
        LoginManager.getInstance().signInWith("fb-token-1", new JSONObject()
                .put("id", "77").put("email", "anna.verdi@example.com").put("first_name", "Anna")
                .put("last_name", "Verdi").put("gender", "female"));
        login.findViewById(R.id.login_btn_facebook).performClick();
        assertTrue(AppDriver.next() instanceof TutorialActivity);
        assertEquals("anna.verdi@example.com", ((UserProfile) AppStore.getInstance().getCache().get("user")).getEmail());
    }

    @Test
    public void facebookProfileWithoutEmailIsRefused() throws Exception {
        // A profile with no email field gets a refusal dialog instead of a login.
        LoginManager.getInstance().signInWith("fb-token-2", new JSONObject().put("id", "78").put("first_name", "Ugo"));
        AlertDialog refused = AppDriver.dialog(() -> login.findViewById(R.id.login_btn_facebook).performClick());
        assertTrue(message(refused).startsWith("La mail è necessaria"));
    }

    @Test
    public void termsLinkOpensTheDataPage() {
        TextView terms = field(R.id.terms_and_conditions);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        DatiManagement page = AppDriver.next();
        assertTrue(AppDriver.screen(page).contains(page.getString(R.string.dati_management_title)));
    }
}
