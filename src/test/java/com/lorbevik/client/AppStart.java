package com.lorbevik.client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: the stand-in backend, then the launcher activity as Android would
 * launch it; prints the screen that shows once the splash delay has passed. Run it with
 * {@code mvn -B -q test -Dtest=AppStart} (its name keeps it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppDriver.backend();
        AppDriver.launch();
        System.out.println(AppDriver.screen(AppDriver.next()));
    }
}
