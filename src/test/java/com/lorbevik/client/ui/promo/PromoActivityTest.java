/*
 * Opens Promotions from Home through AppDriver and checks the list, the local database and the
 * window against the backend reset in setUp. Each test first sets the scene before the tap: it
 * delivers a push through PushService, unlists a card, replaces the backend or removes the
 * network. It then reads the screen text, the encrypted tables opened with the cached user's salt,
 * or the layout of the rows.
 */
package com.lorbevik.client.ui.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.UserProfile;

import backend.BackendServer;

import com.google.firebase.messaging.RemoteMessage;
import com.lorbevik.client.AppDriver;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.notification.PushService;
import com.lorbevik.client.ui.splash.SplashActivity;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest {

    /**
     * Kept from setUp so a test can change what the server answers before Promotions syncs.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
    }

    /** Mario's cards 101 and 102 carry messages: listed newest first; the push's badge is cleared. */
    @Test
    public void listsThePromotionsNewestFirstAndClearsTheBadge() {
        Activity home = AppDriver.home();
        // A push naming only card 102, with no multiplier, leaves a badge row and a notification,
        // and opening Promotions must clear both.
        Robolectric.setupService(PushService.class)
                .onMessageReceived(new RemoteMessage.Builder("app").addData("card", "102").build());
        home.findViewById(R.id.promotionsButton).performClick();
        PromoActivity promo = AppDriver.next();
        // The test waits for Caffè Marino as the sign that the list has loaded before it checks
        // the order and the database.
        AppDriver.until(() -> AppDriver.screen(promo).contains("Caffè Marino"));

        String screen = AppDriver.screen(promo);
        // Newest first means Forno Bianchi's text comes before Caffè Marino's. The whole screen
        // text is passed as the failure message.
        assertTrue(screen, screen.indexOf("Forno Bianchi") < screen.indexOf("Caffè Marino"));
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        SQLiteDatabase db = new StampDbHelper(promo).getReadableDatabase(user.getSalt());
        Cursor badges = db.query("advertising_badge", null, null, null, null, null, null);
        // No badge rows may remain, and the notification manager must hold no notifications.
        assertEquals(0, badges.getCount());
        badges.close();
        db.close();
        assertTrue(shadowOf(promo.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /** The answer's card map lacks card 101: card 102 keeps its own configuration. */
    @Test
    public void configurationsAreStoredUnderTheirOwnCards() {
        // With card 101 gone from the answer's card map, card 102's configuration must still land
        // under beacon ST-0102.
        backend.unlistCard(101);
        Activity home = AppDriver.home();
        home.findViewById(R.id.promotionsButton).performClick();
        PromoActivity promo = AppDriver.next();
        AppDriver.until(() -> AppDriver.screen(promo).contains("Caffè Marino"));
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        SQLiteDatabase db = new StampDbHelper(promo).getReadableDatabase(user.getSalt());
        Cursor configurations = db.query("stamp_configuration", null, "fkBeacon = ?", new String[]{"ST-0102"}, null, null, null);
        // Exactly one row must be stored, so the configuration is neither missing nor duplicated.
        assertEquals(1, configurations.getCount());
        configurations.close();
        db.close();
    }

    /** The backend has forgotten the session: the sync is refused and the user is logged out. */
    @Test
    public void expiredSessionLogsOut() {
        Activity home = AppDriver.home();
        // Calling AppDriver.backend() again after Home is up is the step this test uses to leave
        // the server without the app's session.
        AppDriver.backend();
        home.findViewById(R.id.promotionsButton).performClick();
        // The first screen started is Promotions itself. The one after it must be the splash
        // screen, with the session-expired toast and no cached user.
        AppDriver.next();

        assertTrue(AppDriver.next() instanceof SplashActivity);
        assertEquals(home.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppStore.getInstance().getCache().get("user"));
    }

    @Test
    public void offlineShowsTheConnectionMessageAndRetry() {
        Activity home = AppDriver.home();
        // A null active network makes the device look offline before the tap.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.promotionsButton).performClick();
        PromoActivity promo = AppDriver.next();

        // These are checked straight after the screen opens, without waiting, so the error text
        // and the retry button must already be shown.
        assertTrue(AppDriver.screen(promo).contains(promo.getString(R.string.general_connecterror_label)));
        assertEquals(View.VISIBLE, promo.findViewById(R.id.retryButton).getVisibility());
    }

    /** The screen is laid out on its translucent theme: the window draws no background of its own. */
    @Test
    public void theScreenTakesTheTranslucentTheme() {
        AppDriver.home().findViewById(R.id.promotionsButton).performClick();
        PromoActivity promo = AppDriver.next();
        // The cast expects the decor background to be a ColorDrawable; any other drawable fails
        // the test with a ClassCastException.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) promo.getWindow().getDecorView().getBackground()).getColor());
    }

    /** Opened again after the phone is turned, the rows fill the new, wider list. */
    @Test
    public void afterTurningThePhoneTheRowsFillTheWiderList() {
        Activity home = AppDriver.home();
        home.findViewById(R.id.promotionsButton).performClick();
        PromoActivity promo = AppDriver.next();
        AppDriver.until(() -> AppDriver.screen(promo).contains("Caffè Marino"));
        // The landscape qualifier applies to activities created from here on, and the open screen
        // keeps its layout. A new Promotions is therefore reached through Around me and that
        // screen's tab back.
        RuntimeEnvironment.setQualifiers("+land");
        // Around me and back through the tabs.
        promo.findViewById(R.id.leftTextBtn).performClick();
        AppDriver.next().findViewById(R.id.rightTextBtn).performClick();
        PromoActivity turned = AppDriver.next();
        RecyclerView list = turned.findViewById(R.id.list);
        // Both rows must be laid out, not just the text present, before their widths are compared.
        AppDriver.until(() -> AppDriver.screen(turned).contains("Caffè Marino") && list.getChildCount() == 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Each row's item container must span the row's width minus its start and end padding,
            // so the content fills the wider list.
            assertEquals(row.getWidth() - row.getPaddingStart() - row.getPaddingEnd(), row.findViewById(R.id.itemContainer).getWidth());
        }
    }
}
