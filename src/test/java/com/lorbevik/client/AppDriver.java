package com.lorbevik.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbevik.client.ui.splash.SplashActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import backend.BackendServer;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Drives the app as Android would under Robolectric: the stand-in backend, the launcher start,
 * the activities that a screen starts, and the waits for background work and delayed posts.
 */
public final class AppDriver {

    /** The data file's first user: privacy given, personal data, two stamp cards. */
    public static final String MARIO = "mario.rossi@example.com";

    private static BackendServer backend;

    private AppDriver() {
    }

    /** The stand-in backend, started once per JVM and reset to its data file on every call. */
    public static BackendServer backend() {
        try {
            // ButterKnife's click guard is a static flag set back by a runnable posted to the main
            // looper; a test that ends before it runs would leave later tests' clicks dead.
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.setBoolean(null, true);
            if (backend == null) {
                backend = BackendServer.start();
                System.setProperty("backend.rootUrl", backend.rootUrl());
            } else {
                backend.reset();
            }
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity with the launcher intent, after the manifest's Picasso provider. */
    public static SplashActivity launch() {
        // Android creates the manifest's providers when the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A new process starts with an empty in-memory store. Robolectric plays a sound only if
        // told its length.
        AppStore.getInstance().getCache().clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * From the app's start: the splash, the login screen, the email and password typed in and
     * "Accedi" pressed; returns the screen that the login opens.
     */
    public static <T extends Activity> T login(String email, String password) {
        launch();
        Activity login = next();
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return next();
    }

    /** Logs in as the data file's first user, whose tutorial was already seen; returns Home. */
    public static <T extends Activity> T home() {
        RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getString(R.string.preference), 0).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.first_time) + MARIO, false)
                .commit();
        return login(MARIO, "Password1");
    }

    /** Waits for the next activity that the app starts, then creates and shows it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, moving its clock on in small steps and giving background tasks real
     * time, until the condition holds; fails after 30 s of real time.
     */
    public static void until(BooleanSupplier condition) {
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("the app did not get there in time");
    }

    /** The activity's name and the texts that show on its screen, one per line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Runs the action and waits for the dialog that it opens. */
    public static AlertDialog dialog(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the action with the backend's root URL on a closed port, so no call gets an answer. */
    public static <T> T offline(Supplier<T> action) {
        String root = System.getProperty("backend.rootUrl");
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("backend.rootUrl", root.replace(":" + URI.create(root).getPort() + "/", ":" + closed.getLocalPort() + "/"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            return action.get();
        } finally {
            System.setProperty("backend.rootUrl", root);
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("  ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
