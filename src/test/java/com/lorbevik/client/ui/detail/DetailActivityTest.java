/*
 * Drives the card detail screen under Robolectric against the local backend that AppDriver
 * provides. Each test reaches a detail through the real home screen and card list, then feeds
 * synthetic multi-touch presses into the screen's stamp view. Results are read back from four
 * places: the screen (pie chart slices, visibilities, toasts, dialogs), the app's encrypted
 * database through rows(), the backend's stamp counts, and the last media player created. setUp
 * registers the raw sounds and records every player. tearDown reloads the unchanged data file, so
 * data that a test changes and loads with load() does not reach the next test.
 */
package com.lorbevik.client.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.UserProfile;
import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorbevik.client.AppDriver;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.data.model.Card;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.login.LoginActivity;
import com.lorbevik.client.ui.splash.SplashActivity;
import com.midara.stamplib.StampListener;
import com.midara.stamplib.StampResult;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The card detail reached from the card list, and stamps pressed on it with a stamp device. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private static final String FORNO = "Forno Bianchi";
    private static final String CAFFE = "Caffè Marino";
    /**
     * Static so the static helpers press and load can reach it; it is reassigned in every setUp.
     */
    private static BackendServer server;
    /**
     * Filled by the create listener in creation order, so the last element is the most recently
     * created player, the one whose sound just played.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppDriver.backend();
        // MediaPlayer.create under Robolectric needs to know the raw sounds.
        for (int id : new int[]{R.raw.suono_timbro, R.raw.suono_premio, R.raw.suono_svuota}) {
            // MediaInfo takes a 500 ms duration and a zero preparation delay; the registered
            // DataSource must equal the one sound() builds later for the comparisons to match.
            ShadowMediaPlayer.addMediaInfo(sound(id), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() throws IOException {
        // Reloading the unchanged data file resets the backend after tests that loaded a changed
        // copy or added stamps.
        server.load(Paths.get(BackendServer.DATA_FILE));
    }

    @Test
    public void detailShowsTheCardItsStampRingAndNumbers() {
        DetailActivity detail = open(tapCard(FORNO));
        String screen = AppDriver.screen(detail);
        assertTrue(screen, screen.contains(FORNO) && screen.contains("Ogni 10 pagnotte una in omaggio")
                && screen.contains("Termine per completare la raccolta: 31/12/2030"));
        // Four of the ten stamp slices are transparent, as collected() counts them.
        assertEquals("4/10", collected(detail));
        // The ring's stamp numbers appear on their own lines, counting down from 10 to 1.
        assertTrue(screen, screen.contains("  10\n  9\n  8\n  7\n  6\n  5\n  4\n  3\n  2\n  1\n"));
        // The description layout is what the win state shows, so GONE here means the card is not
        // treated as full.
        assertEquals(View.GONE, detail.findViewById(R.id.descriptionLayout).getVisibility());
    }

    @Test
    public void fullCardOpensInTheWinStateWithTheLoginTokenQrCode() throws Exception {
        DetailActivity detail = open(tapCard(CAFFE));
        String screen = AppDriver.screen(detail);
        assertTrue(screen, screen.contains("Hai raccolto tutti i 8 timbri!"));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.chart).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.winAnimationView).getVisibility());
        // The QR bitmap's ARGB pixels are copied into an int array and decoded with ZXing; the
        // decoded text must equal the cached user's login token.
        Bitmap qr = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.qrCodeImage)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(user().getLoginToken(), text);
    }

    @Test
    public void matchingPressStampsTheCardAndSyncsIt() {
        DetailActivity detail = open(tapCard(FORNO));
        press(detail, "ST-0101");
        // toSync 0 means the press was stored for card 101 with device ST-0101 and already
        // uploaded; in the offline test unsent rows carry 1.
        AppDriver.until(() -> rows("stamps", "fkCard", "fkBeacon", "toSync").equals("[101/ST-0101/0]"));
        assertEquals("5/10", collected(detail));
        // The stamp animation was played to its end.
        assertTrue(((LottieAnimationView) detail.findViewById(R.id.animationView)).getProgress() > 0.9f);
        assertEquals(500, shadowOf((Vibrator) detail.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The stamp sound must be the one played last, not the win or emptying sound.
        assertEquals(sound(R.raw.suono_timbro), players.get(players.size() - 1).getDataSource());
        assertTrue(rows("stamp_card", "fkCard", "userStamps").contains("101/5"));
        assertEquals(5, server.stamps(AppDriver.MARIO, 101));
        AppDriver.until(() -> ShadowToast.showedToast("Timbro ricevuto!"));
    }

    @Test
    public void pressForACardWithoutKnownStampCardFetchesItFirst() throws IOException {
        // The bakery's device also stamps a second card of the bakery's, 105.
        JsonObject data = data();
        // A deep copy keeps card 101's own entry unchanged while the copy, renumbered 105, is
        // appended to the same merchant's cards.
        JsonObject second = card(data, 0).deepCopy();
        second.addProperty("id", 105);
        data.getAsJsonArray("merchants").get(0).getAsJsonObject().getAsJsonArray("cards").add(second);
        load(data);
        // As a screen that knows no stamp card for the card opens it.
        Intent intent = tapCard(FORNO);
        Card card = (Card) intent.getSerializableExtra("card");
        // With no stamp card id the screen has to fetch the card from the server before it can
        // count the press.
        card.stampCardId = null;
        DetailActivity detail = open(intent.putExtra("card", card));
        press(detail, "ST-0101");
        AppDriver.until(() -> detail.card.pointsValue == 5);
        // getCards counted the press; the app stores the server's stamp card and uploads nothing.
        assertEquals(5, server.stamps(AppDriver.MARIO, 101));
        assertTrue(rows("stamp_card", "fkCard", "userStamps").contains("101/5"));
        // An empty stamps table shows that this first press was not uploaded as a separate stamp.
        assertEquals("[]", rows("stamps", "fkCard"));
        // The stamp card is known now: the next press goes through syncStamps.
        long later = SystemClock.uptimeMillis() + 2000;
        AppDriver.until(() -> SystemClock.uptimeMillis() > later);
        press(detail, "ST-0101");
        AppDriver.until(() -> rows("stamps", "fkCard", "toSync").equals("[101/0]"));
        assertEquals(6, server.stamps(AppDriver.MARIO, 101));
        // The press counts on this card's stamp card, not on 105's.
        String stampCards = rows("stamp_card", "fkCard", "userStamps");
        // Card 101 reaches 6 while the copied card 105 stays at 1, so the device's press went only
        // to the open card.
        assertTrue(stampCards, stampCards.contains("101/6") && stampCards.contains("105/1"));
    }

    @Test
    public void pressOnAFullCardRedeemsThePrizeAndReopensTheDetail() {
        DetailActivity detail = open(tapCard(CAFFE));
        press(detail, "ST-0102");
        // Redeeming finishes this detail and starts a fresh one for the same card, which
        // AppDriver.next returns.
        DetailActivity reopened = AppDriver.next();
        assertTrue(detail.isFinishing());
        assertEquals(sound(R.raw.suono_svuota), players.get(players.size() - 1).getDataSource());
        assertEquals("0/8", collected(reopened));
        assertEquals(View.INVISIBLE, reopened.findViewById(R.id.deadlineText).getVisibility());
        // The stored stamp card is reset to 0 and marked completed, and the server count drops to
        // 0 as well.
        assertTrue(rows("stamp_card", "fkCard", "userStamps", "completed").contains("102/0/true"));
        assertEquals(0, server.stamps(AppDriver.MARIO, 102));
    }

    @Test
    public void offlineStampsWaitForSyncAndCompleteTheCardOnlyOnline() {
        DetailActivity detail = open(tapCard(FORNO));
        ConnectivityManager connectivity = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the final online press.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int i = 1; i <= 5; i++) {
            // Each offline press shows one toast, so the loop waits for the count to grow by one
            // before pressing again; this takes the card from 4 to 9.
            int toasts = ShadowToast.shownToastCount() + 1;
            press(detail, "ST-0101");
            AppDriver.until(() -> ShadowToast.shownToastCount() == toasts);
        }
        assertEquals("9/10", collected(detail));
        // Five rows with toSync 1 wait for upload, and the synchronization table lists the stamps
        // table as pending.
        assertEquals("[101/1, 101/1, 101/1, 101/1, 101/1]", rows("stamps", "fkCard", "toSync"));
        assertEquals("[stamps]", rows("synchronization", "tableName"));
        assertTrue(rows("stamp_card", "fkCard", "userStamps").contains("101/9"));
        assertEquals(4, server.stamps(AppDriver.MARIO, 101));

        // This press would make the card 10/10; offline, the screen refuses it with the
        // enable-internet dialog and changes neither the points nor the stored rows.
        press(detail, "ST-0101");
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.enable_internet), shadowOf(refused).getMessage().toString());
        assertEquals(9, detail.card.pointsValue.intValue());
        assertEquals(5, rows("stamps", "fkCard").split(",").length);
        assertTrue(rows("stamp_card", "fkCard", "userStamps").contains("101/9"));
        // The refused stamp is taken back on the screen too: no win state.
        long later = SystemClock.uptimeMillis() + 2000;
        AppDriver.until(() -> SystemClock.uptimeMillis() > later);
        assertEquals("9/10", collected(detail));
        assertEquals(View.GONE, detail.findViewById(R.id.descriptionLayout).getVisibility());

        // Back online, the press completes the card on the open screen and the prize animation plays.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back, the same press completes the card on the screen that is still
        // open.
        press(detail, "ST-0101");
        LottieAnimationView prize = detail.findViewById(R.id.winAnimationView);
        AppDriver.until(() -> prize.getProgress() > 0);
    }

    @Test
    public void twentyRejectedScansReportTheAnomalyAndLogOut() {
        DetailActivity detail = open(tapCard(FORNO));
        // Another device's points do not match this card's configuration.
        for (int i = 1; i < 20; i++) {
            press(detail, "ST-0102");
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The twentieth rejected scan opens the anomaly dialog, which cannot be cancelled.
        press(detail, "ST-0102");
        AlertDialog anomaly = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.anomaly_midara), shadowOf(anomaly).getMessage().toString());
        assertFalse(shadowOf(anomaly).isCancelable());
        assertEquals(4, detail.card.pointsValue.intValue());
        // The report is expected as user id, card id and "uso anomalo" joined by '/'.
        String report = user().getId() + "/101/uso anomalo";
        AppDriver.until(() -> server.savedConfigurations().contains(report));
        anomaly.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog opens the splash, which goes on to the login screen.
        assertTrue(AppDriver.next() instanceof SplashActivity);
        // The stored login is gone: the splash leads to the login screen.
        assertTrue(AppDriver.next() instanceof LoginActivity);
    }

    /** A card of a color the app has no ring or prize animation for opens, full and emptied. */
    @Test
    public void cardOfAnotherColorOpensWithoutAColoredRing() throws IOException {
        JsonObject data = data();
        // Merchant 1's first card is Caffè Marino's; its color is set to Green before loading.
        card(data, 1).addProperty("cardColor", "Green");
        load(data);
        DetailActivity detail = open(tapCard(CAFFE));
        String screen = AppDriver.screen(detail);
        assertTrue(screen, screen.contains("Hai raccolto tutti i 8 timbri!"));
        press(detail, "ST-0102");
        assertEquals("0/8", collected(AppDriver.next()));
    }

    /** From the app's start: Home, its cards button, then a tap on the card list's row of a card. */
    private static Intent tapCard(String title) {
        // Each call starts from the home screen again, so every test gets a fresh path through the
        // card list.
        Activity home = AppDriver.home();
        home.findViewById(R.id.cardsButton).performClick();
        Activity cards = AppDriver.next();
        RecyclerView list = cards.findViewById(R.id.list);
        // One-element arrays let the polling lambdas hand their result out, since captured locals
        // must be effectively final.
        View[] row = new View[1];
        // The list fills asynchronously, so find is retried until the row is attached.
        AppDriver.until(() -> (row[0] = find(list, title)) != null);
        row[0].performClick();
        Intent[] started = new Intent[1];
        // The detail intent is only recorded by Robolectric, not launched; tests can change its
        // extras before open() builds the screen.
        AppDriver.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static DetailActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume, so its views and the stamp
        // view are ready for presses.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /**
     * Only the rows currently attached to the RecyclerView are searched; returning null makes
     * tapCard's polling continue.
     */
    private static View find(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.itemTitle);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Five fingers on the stamp view at a device's points, turned a quarter, scaled and moved;
     * waits until the view has handed its result to the screen.
     */
    private static void press(DetailActivity detail, String device) {
        float[][] points = server.stampPoints(device);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Device point (a, b) maps to x = 300 − 5b and y = 400 + 5a, a quarter turn scaled by
            // 5; for example (2, 4) lands at (280, 410).
            coords[i].x = 300 - 5 * points[i][1];
            coords[i].y = 400 + 5 * points[i][0];
        }
        int[] results = new int[1];
        // The listener is replaced on every press with a fresh counter and forwards to the
        // screen's own handlers, so waiting for one result covers exactly this press.
        detail.stampLibView.setOnStampListener(new StampListener() {
            public void onStampStart() {
                detail.onStampStart();
            }

            public void onStampResult(StampResult result) {
                results[0]++;
                detail.onStampResult(result);
            }
        });
        // All five pointers arrive in a single ACTION_MOVE event with zero times, meta and button
        // state, and precision 1.
        detail.stampLibView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        AppDriver.until(() -> results[0] == 1);
    }

    /** The ring's collected (transparent) slices over its stamp slices. */
    private static String collected(DetailActivity detail) {
        // Only entries with value 10 count as stamp slices, and a color of 0 (fully transparent)
        // marks a collected one; for example, 10 such slices with 4 transparent give "4/10".
        IPieDataSet slices = ((PieChart) detail.findViewById(R.id.chart)).getData().getDataSets().get(0);
        int stamps = 0;
        int collected = 0;
        for (int i = 0; i < slices.getEntryCount(); i++) {
            if (slices.getEntryForIndex(i).getValue() == 10f) {
                stamps++;
                collected += slices.getColor(i) == 0 ? 1 : 0;
            }
        }
        return collected + "/" + stamps;
    }

    private static UserProfile user() {
        return (UserProfile) AppStore.getInstance().getCache().get("user");
    }

    /** The rows of a table in the app's database, each as its columns' values joined by '/'. */
    private static String rows(String table, String... columns) {
        // The cached user's salt is the database password; the database is reopened and closed on
        // each call.
        SQLiteDatabase db = new StampDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(user().getSalt());
        List<String> rows = new ArrayList<>();
        // Ordering by _id keeps rows in insertion order, and the list's toString gives "[a/b,
        // c/d]", or "[]" for an empty table.
        try (Cursor cursor = db.query(table, columns, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                List<String> values = new ArrayList<>();
                for (int i = 0; i < columns.length; i++) {
                    values.add(cursor.getString(i));
                }
                rows.add(String.join("/", values));
            }
        }
        db.close();
        return rows.toString();
    }

    /** The data file as a JSON object, to be changed and loaded. */
    private static JsonObject data() throws IOException {
        return JsonParser.parseString(Files.readString(Paths.get(BackendServer.DATA_FILE))).getAsJsonObject();
    }

    /** The card of the data file's merchant at that position. */
    private static JsonObject card(JsonObject data, int merchant) {
        // Takes the first card of the merchant at that index in the merchants array.
        return data.getAsJsonArray("merchants").get(merchant).getAsJsonObject().getAsJsonArray("cards").get(0).getAsJsonObject();
    }

    private static void load(JsonObject data) throws IOException {
        // The changed data goes to a temporary file for the backend to load; tearDown puts the
        // unchanged file back.
        Path file = Files.createTempFile("backend-data", ".json");
        Files.writeString(file, data.toString());
        server.load(file);
    }

    private static DataSource sound(int id) {
        // Building the URI from the numeric resource id gives the same DataSource in setUp's
        // registration and in the assertions.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.lorbevik.client/" + id));
    }
}
