/*
 * Drives the around-me screen, reached from Home or from the cards screen, through Robolectric's
 * location, permission and connectivity shadows and a local backend. A simulated GPS position
 * starts the search, and the results are checked in the list, the map, the encrypted database and
 * the intents the screen starts. setUp clears LocationFinder's static instance by reflection and
 * tearDown reloads the backend's default data file, so no finder and no changed data from one test
 * reach the next. Waits for asynchronous work go through AppDriver.until with a condition.
 */
package com.lorbevik.client.ui.aroundme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.UserProfile;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorbevik.client.AppDriver;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.data.model.Card;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.location.LocationFinder;
import com.lorbevik.client.login.LoginActivity;
import com.lorbevik.client.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import net.sqlcipher.database.SQLiteDatabase;

@RunWith(RobolectricTestRunner.class)
public class AroundmeActivityTest {

    private static final String FINE = android.Manifest.permission.ACCESS_FINE_LOCATION;
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The network info as it was at construction, kept so tests that go offline by setting null
     * can put the same one back.
     */
    private final NetworkInfo online = network.getActiveNetworkInfo();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        // The finder is a process-wide singleton; each test runs a new application.
        Field finder = LocationFinder.class.getDeclaredField("instance");
        finder.setAccessible(true);
        // With the field null, no finder from an earlier test's application stays in place.
        finder.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // Reloading the default data file undoes data a test changed, such as the extra places of
        // the paging test.
        backend.load(Paths.get(BackendServer.DATA_FILE));
    }

    /** From Home's "around me" button. */
    private AroundmeActivity open(boolean granted, boolean gps) {
        // Without granted the permission stays denied, so the screen has to ask for it; gps sets
        // whether the GPS provider is enabled, and with it off the disabled-location layout shows.
        if (granted) {
            shadowOf(app).grantPermissions(FINE);
        }
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        click(AppDriver.home(), R.id.aroundMeButton);
        return AppDriver.next();
    }

    /** A GPS fix at Piazza Salotto, Pescara, where Caffè Marino is. */
    private void fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(42.4618);
        location.setLongitude(14.216);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
    }

    private static RecyclerView list(Activity aroundme) {
        RecyclerView list = aroundme.findViewById(R.id.list);
        // The adapter count alone is not enough: callers read or click rows, which exist only once
        // the RecyclerView has laid out children.
        AppDriver.until(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    /** The address of every row, as the adapter binds it. */
    private static List<String> addresses(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is bound into a new view holder, so the addresses of rows scrolled out of
            // view are read too; view type 0 is used for every row.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            out.add(((TextView) row.itemView.findViewById(R.id.itemAddress)).getText().toString());
        }
        return out;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A tap, then the main looper run (ButterKnife takes the next tap only after that). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity activity) {
        // The main looper is idled first so that any start posted to it is recorded before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String opened(Activity activity) {
        // Keeps only the simple class name: .ui.card.CardActivity becomes CardActivity.
        return started(activity).getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static GoogleMap map(AroundmeActivity aroundme) {
        // A one-element array lets the callback store the map, as a lambda can only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) aroundme.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppDriver.until(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void aFixStoresAndShowsTheMerchantsNearbyOnTheListAndTheMap() {
        AroundmeActivity aroundme = open(true, true);
        assertNotNull(((ImageView) aroundme.findViewById(R.id.qrcodeImage)).getDrawable());
        fix();
        // The first expected address is the place at the simulated position itself.
        assertEquals(List.of("Piazza Salotto 3, Pescara", "Corso Umberto I 12, Pescara",
                "Viale Europa 5, Montesilvano", "Corso Marrucino 80, Chieti"), addresses(list(aroundme)));
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        // StampDbHelper's SQLCipher database is opened with the cached user's salt as its key.
        SQLiteDatabase db = new StampDbHelper(app).getReadableDatabase(user.getSalt());
        try (Cursor c = db.query("card", new String[]{"cardid"}, "email = ?", new String[]{user.getEmail()}, null, null, "cardid")) {
            assertEquals(3, c.getCount()); // 101, 102, 103 (104 is in Milan)
            c.moveToLast();
            // Ordering by cardid makes the last row the highest id, 103.
            assertEquals(103, c.getLong(0));
        }
        db.close();
        // The map, behind the list/map toggle: the same merchants, the user in the clear area.
        GoogleMap map = map(aroundme);
        View mapView = aroundme.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The map starts hidden behind the list; mapButton swaps the two and listButton swaps them
        // back.
        assertEquals(View.INVISIBLE, mapView.getVisibility());
        click(aroundme, R.id.mapButton);
        assertTrue(mapView.getVisibility() == View.VISIBLE && !shown(aroundme, R.id.list));
        assertEquals(4, map.getMarkers().size());
        // The camera centres on the simulated position at zoom 17.
        assertEquals(new LatLng(42.4618, 14.216), map.getCameraPosition().target);
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
        assertTrue(map.isMyLocationEnabled());
        // The polygon's first hole is the clear area around the user; a point 0.30° north and
        // 0.39° east of the user still lies inside it.
        assertTrue(map.getPolygons().get(0).getHoles().get(0).contains(new LatLng(42.4618 + 0.30, 14.216 + 0.39)));
        click(aroundme, R.id.listButton);
        assertTrue(mapView.getVisibility() == View.INVISIBLE && shown(aroundme, R.id.list));
    }

    @Test
    public void theListLoadsPagesOf15AsItScrollsUntilNoMoreData() throws Exception {
        // 16 more places of Caffè Marino 1 to 3 km north of the user: 20 near places in all.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get(BackendServer.DATA_FILE))).getAsJsonObject();
        JsonArray places = data.getAsJsonArray("merchants").get(1).getAsJsonObject().getAsJsonArray("places");
        for (int i = 1; i <= 16; i++) {
            // Deep copies leave the original place untouched while only the latitude changes: copy
            // i sits at 42.47 + i × 0.001, so 42.471 for i = 1 and 42.486 for i = 16.
            JsonObject place = places.get(0).getAsJsonObject().deepCopy();
            place.addProperty("latitude", 42.47 + i * 0.001);
            places.add(place);
        }
        // The changed data goes to a temporary file, since backend.load takes a path; the default
        // file stays as it is for tearDown.
        Path file = Files.createTempFile("backend-data", ".json");
        Files.writeString(file, data.toString());
        backend.load(file);
        AroundmeActivity aroundme = open(true, true);
        fix();
        RecyclerView list = list(aroundme);
        // The progress view hiding marks the end of the first page before its size is checked.
        AppDriver.until(() -> !shown(aroundme, R.id.progress));
        assertEquals(15, list.getAdapter().getItemCount());
        // Scrolling to the last of the first 15 rows asks for the next page, which holds the other
        // 5 of the 20 places.
        list.scrollToPosition(14);
        AppDriver.until(() -> list.getAdapter().getItemCount() == 20);
        // The place farthest from the user ends the second page.
        assertEquals("Corso Marrucino 80, Chieti", addresses(list).get(19));
        // The third page answers 205: no more pages, and neither Retry nor "no merchants".
        list.scrollToPosition(19);
        AppDriver.until(() -> !shown(aroundme, R.id.progress));
        assertEquals(20, list.getAdapter().getItemCount());
        assertFalse(shown(aroundme, R.id.retryButton) || shown(aroundme, R.id.emptyText));
    }

    @Test
    public void anExpiredSessionLogsOut() {
        open(true, true);
        // This call comes after the screen opened and before the position, so the search started
        // by the position carries a session the backend no longer knows.
        AppDriver.backend(); // the stand-in forgets its sessions
        fix();
        // The app goes back through the splash screen, which shows the session_expired toast, and
        // then to the login.
        assertTrue(AppDriver.next() instanceof SplashActivity);
        assertEquals(app.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.next() instanceof LoginActivity);
    }

    @Test
    public void withoutPermissionItAsksAndOnlyAGrantStartsTheSearch() {
        AroundmeActivity aroundme = open(false, true);
        // The request is made after the screen opens, so the test waits for it.
        AppDriver.until(() -> shadowOf(aroundme).getLastRequestedPermission() != null);
        // The first request is kept to check below that the activate button makes a new one.
        Object asked = shadowOf(aroundme).getLastRequestedPermission();
        assertEquals(FINE, shadowOf(aroundme).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with result -1, PERMISSION_DENIED, delivers a refusal, and the
        // disabled-location layout shows.
        aroundme.onRequestPermissionsResult(1, new String[]{FINE}, new int[]{-1});
        assertTrue(shown(aroundme, R.id.geoDisabledLayout));
        click(aroundme, R.id.activeButton);
        assertNotSame(asked, shadowOf(aroundme).getLastRequestedPermission());
        // The grant is set in the shadow too, since the result callback alone doesn't change what
        // a permission check reports.
        shadowOf(app).grantPermissions(FINE);
        aroundme.onRequestPermissionsResult(1, new String[]{FINE}, new int[]{0});
        assertFalse(shown(aroundme, R.id.geoDisabledLayout));
        fix();
        // Four rows, as many as the places near the position in the default data.
        assertEquals(4, list(aroundme).getAdapter().getItemCount());
    }

    @Test
    public void withTheGpsOffActivateOpensTheLocationSettings() {
        AroundmeActivity aroundme = open(true, false);
        assertTrue(shown(aroundme, R.id.geoDisabledLayout));
        click(aroundme, R.id.activeButton);
        // With GPS off, the same button opens the system location settings instead of asking for
        // permission.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(aroundme).getAction());
    }

    @Test
    public void offlineAtTheFixRetryLoadsTheList() {
        AroundmeActivity aroundme = open(true, true);
        // With no active network when the position comes, the search ends on the connection-error
        // label and the retry button.
        shadowOf(network).setActiveNetworkInfo(null);
        fix();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppDriver.screen(aroundme).contains(app.getString(R.string.general_connecterror_label)));
        // Putting the original network info back makes Retry run online.
        shadowOf(network).setActiveNetworkInfo(online);
        click(aroundme, R.id.retryButton);
        assertEquals(4, list(aroundme).getAdapter().getItemCount());
        assertFalse(shown(aroundme, R.id.retryButton));
    }

    @Test
    public void withoutAPositionItSaysSoAndOffersRetry() {
        // Offline at the start no fix is asked for; back online, Retry has no position to send.
        shadowOf(network).setActiveNetworkInfo(null);
        AroundmeActivity aroundme = open(true, true);
        shadowOf(network).setActiveNetworkInfo(online);
        click(aroundme, R.id.retryButton);
        AppDriver.until(() -> AppDriver.screen(aroundme).contains(app.getString(R.string.no_geolocalization_available)));
        // Retry is still offered after this message, and no rows are loaded.
        assertTrue(shown(aroundme, R.id.retryButton));
        assertEquals(0, ((RecyclerView) aroundme.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void aRowCallsOrOpensTheMerchantAndAMarkerOpensIt() {
        // From Cards, whose sync stores the user's stamp cards with their deadlines.
        shadowOf(app).grantPermissions(FINE);
        click(AppDriver.home(), R.id.cardsButton);
        Activity cards = AppDriver.next();
        // The cards list is awaited so that its sync has finished before the around-me screen is
        // opened from its tab.
        AppDriver.until(() -> ((RecyclerView) cards.findViewById(R.id.list)).getAdapter() != null);
        click(cards, R.id.rightTextBtn);
        AroundmeActivity aroundme = AppDriver.next();
        fix();
        View row = list(aroundme).getChildAt(0);
        row.findViewById(R.id.itemPhoneText).performClick();
        // The phone tap asks for confirmation first; only the positive button starts the dial
        // intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent dial = started(aroundme);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // getSchemeSpecificPart drops the tel: scheme and leaves the number.
        assertEquals("+390852223344", dial.getData().getSchemeSpecificPart());
        row.performClick();
        Intent detail = started(aroundme);
        // The first row's card is 102 with 8 points, sent to the detail with displayDeadline set.
        assertTrue(detail.getComponent().getClassName().endsWith("DetailActivity") && detail.getBooleanExtra("displayDeadline", false));
        Card card = (Card) detail.getSerializableExtra("card");
        assertEquals(102L, (long) card.cardId);
        assertEquals(8, (int) card.pointsValue);
        GoogleMap map = map(aroundme);
        for (Marker marker : map.getMarkers()) {
            // The marker at these coordinates is card 101's place; clicking it opens that card's
            // detail with its own points and deadline text.
            if (marker.getPosition().equals(new LatLng(42.4643, 14.2142))) {
                map.clickMarker(marker);
            }
        }
        card = (Card) started(aroundme).getSerializableExtra("card");
        assertEquals(101L, (long) card.cardId);
        assertEquals(4, (int) card.pointsValue);
        assertTrue(card.deadline.startsWith("Termine per completare la raccolta: "));
    }

    @Test
    public void aStampPushAndTheTabsOpenCardsOrPromotions() {
        // Every media source gets a 1000 ms duration and no preparation delay, so a MediaPlayer
        // started by the push can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AroundmeActivity aroundme = open(true, true);
        // A broadcast with this action, as a stamp push sends, opens the cards screen.
        app.sendBroadcast(new Intent("com.lorbevik.client.notification.onMessageReceived"));
        assertEquals("CardActivity", opened(aroundme));
        // On this screen the left tab opens cards and the right tab opens promotions.
        click(aroundme, R.id.leftTextBtn);
        assertEquals("CardActivity", opened(aroundme));
        click(aroundme, R.id.rightTextBtn);
        assertEquals("PromoActivity", opened(aroundme));
    }

    /** The screen is laid out on its translucent theme: the window draws no background of its own. */
    @Test
    public void theScreenTakesTheTranslucentTheme() {
        AroundmeActivity aroundme = open(true, true);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) aroundme.getWindow().getDecorView().getBackground()).getColor());
    }

    /**
     * Around me opened again through the tabs before any position came: the first visit's 20 s
     * fallback no longer reaches the second visit, whose map gets the fix once.
     */
    @Test
    public void aSecondVisitBeforeAnyPositionShowsTheFixOnce() throws Exception {
        AroundmeActivity first = open(true, true);
        // The first visit's map is obtained before leaving, so its setup and its pending fallback
        // exist when the second visit starts.
        map(first);
        click(first, R.id.leftTextBtn);
        Activity cards = AppDriver.next();
        click(cards, R.id.rightTextBtn);
        AroundmeActivity aroundme = AppDriver.next();
        GoogleMap map = map(aroundme);
        fix();
        AppDriver.until(() -> map.getPolygons().size() == 1);
        // A real 21 s sleep passes the 20 s fallback in wall-clock time; the idle then runs
        // whatever came due, and the polygon count must stay at one.
        Thread.sleep(21_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map.getPolygons().size());
    }
}
