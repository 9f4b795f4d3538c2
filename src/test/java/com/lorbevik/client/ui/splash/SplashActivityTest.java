/*
 * Tests where the splash screen routes on start. With no stored login it goes to login, and with
 * one it goes to home and sends the current push token to the backend. A stored login whose key
 * has been removed also ends at login. Each stored-login test first runs AppDriver.home() to leave
 * a login behind, alters shared preferences, then launches again.
 */
package com.lorbevik.client.ui.splash;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorbevik.client.AppDriver;
import com.lorbevik.client.login.LoginActivity;
import com.lorbevik.client.ui.home.HomeActivity;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Read by the push-token test to see the token the backend holds for the account.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
    }

    @Test
    public void withoutStoredLoginOpensLoginAfterTheDelay() {
        AppDriver.launch();
        assertTrue(AppDriver.next() instanceof LoginActivity);
    }

    @Test
    public void withStoredLoginOpensHomeAndRegistersThePushToken() {
        // Signing in through home leaves a stored login that the next launch can find.
        AppDriver.home();
        // A new push token on this start: the splash must hand it to the backend for the stored session.
        RuntimeEnvironment.getApplication().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).edit().clear().commit();
        AppDriver.launch();
        assertTrue(AppDriver.next() instanceof HomeActivity);
        // Read after launch, so it is the token produced once the old instance-id preferences were
        // cleared.
        String token = FirebaseInstanceId.getInstance().getToken();
        // The account lacks gcmtoken until the app registers it, so has() guards the get() that
        // would otherwise be null.
        AppDriver.until(() -> backend.account(AppDriver.MARIO).has("gcmtoken")
                && token.equals(backend.account(AppDriver.MARIO).get("gcmtoken").getAsString()));
    }

    @Test
    public void aStoredLoginThatCannotBeDecryptedOpensLogin() {
        AppDriver.home();
        // The key that sealed the stored database password is gone: this start makes a new one.
        RuntimeEnvironment.getApplication().getSharedPreferences("crypto_keychain", Context.MODE_PRIVATE).edit().clear().commit();
        AppDriver.launch();
        assertTrue(AppDriver.next() instanceof LoginActivity);
    }
}
