/*
 * Drives the forgot-credential screen, reached from the login screen, against the local backend in
 * three rounds on one screen: an unknown email, a known email, then a phone number. Every round
 * goes through the same send runnable. For the two known users, the reset request the backend
 * recorded under that identifier confirms that the request reached it.
 */
package com.lorbevik.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.lamudi.phonefield.PhoneEditText;
import com.lorbevik.client.AppDriver;
import com.lorbevik.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotCredentialActivityTest {

    @Test
    public void resetIsSentByEmailOrByPhoneAndAnUnknownUserIsNamed() {
        BackendServer backend = AppDriver.backend();
        AppDriver.launch();
        AppDriver.next().findViewById(R.id.forgot_credential).performClick();
        ForgotCredentialActivity forgot = AppDriver.next();
        TextView email = forgot.findViewById(R.id.email);
        // The button drops taps that come within 700 ms of the last one.
        Runnable send = () -> {
            // Moving the main looper clock on by a full second, past the 700 ms window, lets each
            // round's tap count, the first one included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            forgot.findViewById(R.id.reset_password_button).performClick();
        };

        email.setText("nessuno@example.com");
        send.run();
        // The error is set once the answer comes back, so the test waits for it; String.valueOf
        // turns a missing error into "null", so equals never fails on it.
        AppDriver.until(() -> forgot.getString(R.string.wrong_user).equals(String.valueOf(email.getError())));

        email.setText(AppDriver.MARIO);
        AlertDialog mail = AppDriver.dialog(send);
        assertEquals(forgot.getString(R.string.reset_email_sent), shadowOf(mail).getMessage().toString());
        assertNotNull(backend.lastResetPassword(AppDriver.MARIO));

        // With the email cleared, the phone number is the identifier, and the backend records the
        // reset under it in international form: 347 1234567 becomes +393471234567.
        email.setText("");
        ((PhoneEditText) forgot.findViewById(R.id.phone)).getEditText().setText("347 1234567");
        AlertDialog sms = AppDriver.dialog(send);
        assertEquals(forgot.getString(R.string.reset_sms_sent), shadowOf(sms).getMessage().toString());
        assertNotNull(backend.lastResetPassword("+393471234567"));
    }
}
