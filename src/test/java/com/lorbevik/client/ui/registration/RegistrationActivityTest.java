/*
 * Registers new accounts through the form reached from the first launched screen's registration
 * button, against the fresh backend from setUp. register fills the form, submits it from the
 * keyboard and agrees to the terms and promotion dialogs in turn. It returns the dialog holding
 * the server's answer, and each test checks that dialog's message or fills its input.
 */
package com.lorbevik.client.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbevik.client.AppDriver;
import com.lorbevik.client.R;
import com.lorbevik.client.ui.tutorial.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    /**
     * Kept so the phone test can read the SMS code the server last sent.
     */
    private BackendServer backend;
    private RegistrationActivity registration;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
        AppDriver.launch();
        AppDriver.next().findViewById(R.id.registration_btn).performClick();
        registration = AppDriver.next();
    }

    /** Fills the form, sends it, agrees to both dialogs; returns the dialog of the answer. */
    private AlertDialog register(String id, String password) {
        ((TextView) registration.findViewById(R.id.email)).setText(id);
        ((TextView) registration.findViewById(R.id.email1)).setText(id);
        TextView passwordField = registration.findViewById(R.id.password);
        passwordField.setText(password);
        // onEditorAction with IME_NULL stands for the keyboard's action key on the password field.
        // Each AppDriver.dialog call returns the dialog that its action brings up, so the three
        // dialogs follow one another in order.
        AlertDialog terms = AppDriver.dialog(() -> passwordField.onEditorAction(EditorInfo.IME_NULL));
        AlertDialog promo = AppDriver.dialog(() -> terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        return AppDriver.dialog(() -> promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void emailRegistrationShowsTheActivationNoticeThenLogsIn() {
        AlertDialog activation = register("nuovo@example.com", "Password7");
        assertEquals(registration.getString(R.string.email_activation), message(activation));
        activation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.next() instanceof TutorialActivity);
    }

    @Test
    public void phoneRegistrationIsVerifiedBySmsThenLogsIn() {
        AlertDialog code = register("+393339998877", "Password7");
        ((EditText) ((ViewGroup) shadowOf(code).getView()).getChildAt(0)).setText(backend.lastSmsCode("+393339998877"));
        code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.next() instanceof TutorialActivity);
    }

    @Test
    public void existingAccountAndNoAnswerShowTheirErrors() {
        // Mario already has an account, so the server refuses him. With no server reachable, the
        // generic registration error is shown instead.
        assertEquals(registration.getString(R.string.already_registered), message(register(AppDriver.MARIO, "Password1")));
        assertEquals(registration.getString(R.string.error_registration),
                message(AppDriver.offline(() -> register("altro@example.com", "Password7"))));
    }
}
