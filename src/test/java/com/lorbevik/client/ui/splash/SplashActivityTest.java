package com.lorbevik.client.ui.splash;

import static org.junit.Assert.assertTrue;

import com.lorbevik.client.AppDriver;
import com.lorbevik.client.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        AppDriver.backend();
    }

    @Test
    public void withoutStoredLoginOpensLoginAfterTheDelay() {
        AppDriver.launch();
        assertTrue(AppDriver.next() instanceof LoginActivity);
    }
}
