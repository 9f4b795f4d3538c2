/*
 * Changes Mario's password from Settings through the change-password screen. setUp reaches the
 * screen with SettingsActivityTest's helpers, and submit fills the three fields and presses the
 * modify button. One test proves the server took the new password by logging in with it. The other
 * walks through the field checks in order and then tries a wrong current password.
 */
package com.lorbevik.client.ui.settings;

import static com.lorbevik.client.ui.settings.SettingsActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.lorbevik.client.AppDriver;
import com.lorbevik.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private Activity screen;

    @Before
    public void setUp() {
        AppDriver.backend();
        // settings() and click come from SettingsActivityTest, so this screen is opened the same
        // way as in that test.
        click(SettingsActivityTest.settings(), R.id.change_password);
        screen = AppDriver.next();
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    private void submit(String old, String password, String repeat) {
        field(R.id.old_password).setText(old);
        field(R.id.new_password).setText(password);
        field(R.id.new_password_repeat).setText(repeat);
        click(screen, R.id.modify_password);
    }

    @Test
    public void changesThePasswordAndGoesBack() throws IOException {
        submit("Password1", "Nuova-Password2", "Nuova-Password2");
        AppDriver.until(screen::isFinishing);
        assertEquals(screen.getString(R.string.changed_password), ShadowToast.getTextOfLatestToast());
        // A login with the new password that answers UserLogged proves the change reached the
        // server, not just that the toast appeared.
        assertTrue(SettingsActivityTest.post("stampRegistration/v1/user/login",
                "{\"email\":\"" + AppDriver.MARIO + "\",\"password\":\"Nuova-Password2\",\"userRoleId\":2}").contains("UserLogged"));
    }

    @Test
    public void checksTheFieldsAndTheCurrentPassword() {
        // Each bad submit leaves one error on one field: empty fields flag the old password, a
        // too-short password flags the new one, and a mismatch flags the repeat.
        submit("", "", "");
        assertEquals(screen.getString(R.string.error_field_required), field(R.id.old_password).getError().toString());
        submit("Password1", "corta", "corta");
        assertEquals(screen.getString(R.string.error_invalid_password), field(R.id.new_password).getError().toString());
        submit("Password1", "Nuova-Password2", "Nuova-Password3");
        assertEquals(screen.getString(R.string.error_not_match_password), field(R.id.new_password_repeat).getError().toString());
        // No toast has appeared for any of the three bad submits.
        assertEquals(null, ShadowToast.getLatestToast());

        submit("Sbagliata1", "Nuova-Password2", "Nuova-Password2");
        // The wrong current password is known only from the server's answer, so the test waits for
        // the toast. The screen must stay open.
        AppDriver.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
