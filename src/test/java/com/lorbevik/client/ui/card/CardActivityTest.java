/*
 * Covers the My cards screen opened from Home: its sync with the local backend, the offline path
 * that lists from the encrypted database, the layout of its rows and where its rows, phone links
 * and header tabs lead. Database checks go through db(), which opens StampDbHelper's database with
 * the cached user's salt, and count(), which counts a table's rows matching a raw where clause.
 * Most tests reach the screen through open(), which waits until the list shows the user's two
 * cards; offline cases then drop the network and pause and resume the activity so it lists again.
 */
package com.lorbevik.client.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.api.model.UserProfile;

import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorbevik.client.AppDriver;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.data.model.Card;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.ui.aroundme.AroundmeActivity;
import com.lorbevik.client.ui.detail.DetailActivity;
import com.lorbevik.client.ui.home.HomeActivity;
import com.lorbevik.client.ui.promo.PromoActivity;
import com.lorbevik.client.ui.splash.SplashActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {

    private BackendServer backend;
    private UserProfile user;
    /** The app's backend before setUp, which in a sandbox of its own starts another one. */
    private final String rootUrl = System.getProperty("backend.rootUrl");

    @Before
    public void setUp() {
        backend = AppDriver.backend();
    }

    @Test
    public void syncUploadsPendingStampsAndPersonalDataThenStoresAndShowsTheCards() {
        HomeActivity home = AppDriver.home();
        // Kept as DetailActivity keeps a stamp taken offline and PersonalDataActivity an offline edit.
        SQLiteDatabase db = db();
        // The stamp waits with toSync 1, and each changed table gets a synchronization row; the
        // sync must upload both and clear these marks.
        db.insert("stamps", null, values("email", user.getEmail(), "fkUserCustomer", user.getId(),
                "fkCard", 101, "fkBeacon", "ST-0101", "transactionTimestamp", 1, "toSync", 1));
        db.update("personal_data", values("town", "Chieti"), "email = ?", new String[]{user.getEmail()});
        for (String table : new String[]{"stamps", "personal_data"}) {
            db.insert("synchronization", null, values("tableName", table, "email", user.getEmail(), "lastModifyTimestamp", 1));
        }
        db.close();

        String screen = AppDriver.screen(open(home));
        // Each row reads title, address, phone, stamps in two digits and the maximum after a
        // slash; card 101 shows 05 of 10, the uploaded stamp on top of the 4 it held.
        assertTrue(screen, screen.contains("  Forno Bianchi\n  Corso Umberto I 12, Pescara\n  +390851234567\n  05\n  /10\n"));
        assertTrue(screen, screen.contains("  Caffè Marino\n  Piazza Salotto 3, Pescara\n  +390852223344\n  08\n  /08\n"));
        assertEquals("Chieti", backend.account(AppDriver.MARIO).getAsJsonObject("userInfo").get("town").getAsString());
        // No synchronization rows are left, and no stamp still waits with toSync 1.
        assertEquals(0, count("synchronization", null) + count("stamps", "toSync = 1"));
        // The stored data: two cards with their colors, the two beacons of the stamps, two stamp
        // configurations and card 101's count of 5.
        assertEquals(2, count("card", "color IN ('Orange', 'Red')"));
        assertEquals(2, count("beacons", "mac IN ('ST-0101', 'ST-0102')"));
        assertEquals(2, count("stamp_configuration", "trim LIKE '%;1.0000'"));
        assertEquals(1, count("stamp_card", "fkCard = 101 AND userStamps = 5"));
    }

    @Test
    public void offlineListsFromTheDatabaseAndFetchesACardMissingThere() {
        CardActivity cards = open(AppDriver.home());
        SQLiteDatabase db = db();
        // Card 102 is removed and card 101's stamps are set to 7 locally, so the offline list can
        // only come from the database plus a fetch of the missing card.
        db.delete("card", "cardid = ?", new String[]{"102"});
        db.update("stamp_card", values("userStamps", 7), "fkCard = ?", new String[]{"101"});
        db.close();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) cards.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The adapter from the online sync is kept to tell when the resume has set a new one.
        Object synced = cards.list.getAdapter();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming runs the screen's listing again, as on coming back to it.
        instrumentation.callActivityOnPause(cards);
        instrumentation.callActivityOnResume(cards);
        AppDriver.until(() -> cards.list.getAdapter() != synced && cards.list.getAdapter().getItemCount() == 2
                && cards.list.getChildCount() == 2);
        String screen = AppDriver.screen(cards);
        assertTrue(screen, screen.contains("  Forno Bianchi\n  Corso Umberto I 12, Pescara\n  +390851234567\n  07\n  /10\n"));
        assertTrue(screen, screen.contains("  Caffè Marino\n"));
        // Card 102 is back in the database with its phone and color, so the missing card was
        // fetched and stored.
        assertEquals(1, count("card", "cardid = 102 AND phone = '+390852223344' AND color = 'Red'"));
    }

    @Test
    public void aCardLeftOutOfTheAnswerIsListedFromTheDatabaseAndConfigurationsKeepTheirCards() {
        // With card 101 left out of the backend's answer, its row must still show from the
        // database, with its 4 stamps.
        backend.unlistCard(101);
        CardActivity cards = open(AppDriver.home());
        String screen = AppDriver.screen(cards);
        assertTrue(screen, screen.contains("  Forno Bianchi\n  Corso Umberto I 12, Pescara\n  +390851234567\n  04\n  /10\n"));
        assertTrue(screen, screen.contains("  Caffè Marino\n"));
        // Each of the two beacons keeps exactly one configuration after the partial answer.
        assertEquals(1, count("stamp_configuration", "fkBeacon = 'ST-0101'"));
        assertEquals(1, count("stamp_configuration", "fkBeacon = 'ST-0102'"));
    }

    /**
     * Text is laid out for real here, so that a long title wraps. Robolectric runs this test in a
     * sandbox of its own, with its own backend; the other tests' backend is given back at the end.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsKeepTheirLayoutWhenAddedRecycledOrShownOnAWiderScreen() throws IOException {
        // Seven cards for the first user, the first with a title that wraps.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get(BackendServer.DATA_FILE))).getAsJsonObject();
        JsonArray merchants = data.getAsJsonArray("merchants");
        // The first merchant's first card gets a long company name; ids 105 to 107 are copies of
        // merchants[3]'s first card with new ids and names, and ids 103 to 107 each get a stamp
        // card with one stamp.
        merchants.get(0).getAsJsonObject().getAsJsonArray("cards").get(0).getAsJsonObject()
                .addProperty("company", "Forno Bianchi, pane e dolci della tradizione abruzzese");
        JsonArray more = merchants.get(3).getAsJsonObject().getAsJsonArray("cards");
        JsonArray stampCards = data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("stampCards");
        for (int id = 103; id <= 107; id++) {
            if (id > 104) {
                JsonObject card = more.get(0).getAsJsonObject().deepCopy();
                card.addProperty("id", id);
                card.addProperty("company", "Gelateria " + id);
                more.add(card);
            }
            JsonObject stampCard = new JsonObject();
            stampCard.addProperty("fkCard", id);
            stampCard.addProperty("userStamps", 1);
            stampCards.add(stampCard);
        }
        Path file = Files.createTempFile("backend-data", ".json");
        Files.writeString(file, data.toString());
        backend.load(file);
        try {
            HomeActivity home = AppDriver.home();
            home.findViewById(R.id.cardsButton).performClick();
            CardActivity cards = AppDriver.next();
            // Three rows are awaited, as many as the list shows at this size.
            AppDriver.until(() -> cards.list.getChildCount() == 3);
            // Down to the last card and back, a row at a time.
            int wrapped = 0;
            // Steps -5 to -1 scroll down 120 px each and steps 0 to 4 scroll back up, checking the
            // rows before every scroll; the always-true wait gives the scroll's layout a turn.
            for (int step = -5; step < 5; step++) {
                wrapped += assertRowsLaidOut(cards);
                cards.list.scrollBy(0, step < 0 ? 120 : -120);
                AppDriver.until(() -> true);
            }
            // At least one row seen on the way must have had its title wrapped, or the long title
            // was never checked.
            assertTrue(wrapped + assertRowsLaidOut(cards) > 0);

            // A new cards screen opened after the qualifier change is laid out 480 wide, and its
            // rows must keep the same rules.
            RuntimeEnvironment.setQualifiers("w480dp");
            cards.findViewById(R.id.backButton).performClick();
            AppDriver.until(() -> true);
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
            home.findViewById(R.id.cardsButton).performClick();
            CardActivity wider = AppDriver.next();
            AppDriver.until(() -> wider.list.getChildCount() == 3);
            assertEquals(480, wider.list.getWidth());
            assertRowsLaidOut(wider);
        } finally {
            // This runs even when an assertion fails, so the seven-card data stays in this test.
            backend.load(Paths.get(BackendServer.DATA_FILE));
            if (rootUrl != null) {
                System.setProperty("backend.rootUrl", rootUrl);
            }
        }
    }

    @Test
    public void offlineWithoutCardsSaysSoAndLetsTheScreenBeUsed() {
        CardActivity cards = open(AppDriver.home());
        SQLiteDatabase db = db();
        // With every stamp_card row deleted, the user has no card to list offline.
        db.delete("stamp_card", null, null);
        db.close();
        shadowOf((ConnectivityManager) cards.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(cards);
        instrumentation.callActivityOnResume(cards);
        AppDriver.until(() -> cards.emptyText.getVisibility() == View.VISIBLE);
        assertEquals(cards.getString(R.string.no_data_available), cards.emptyText.getText().toString());
        // The progress view is gone as well, so it doesn't cover the screen.
        assertEquals(View.GONE, cards.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void anExpiredSessionLogsOut() throws Exception {
        HomeActivity home = AppDriver.home();
        // Opening the database now makes db() keep the user before the logout clears it from the
        // cache; count() below needs it.
        db().close();
        // After reset, the app's session is refused as expired when the cards screen asks for
        // data.
        backend.reset();
        home.findViewById(R.id.cardsButton).performClick();
        // The first next() is the cards screen; the second is the splash screen the expired
        // session leads to.
        AppDriver.next();
        assertTrue(AppDriver.next() instanceof SplashActivity);
        assertEquals(home.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        // The logout clears the cached user and empties the login table.
        assertNull(AppStore.getInstance().getCache().get("user"));
        assertEquals(0, count("login", null));
    }

    @Test
    public void callingAMerchantAsksThenOpensTheDialer() {
        CardActivity cards = open(AppDriver.home());
        row(cards, "Caffè Marino").findViewById(R.id.itemPhoneText).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message is the phone number to be dialed.
        assertEquals("+390852223344", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+390852223344", dial.getData().getScheme() + ":" + dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void aCardRowOpensItsDetailWithTheStoredStamps() {
        CardActivity cards = open(AppDriver.home());
        row(cards, "Forno Bianchi").performClick();
        Intent detail = started();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        Card card = (Card) detail.getSerializableExtra("card");
        // 4 of 10 is what the database holds for card 101, sent in the intent's Card.
        assertEquals("101 4/10", card.cardId + " " + card.pointsValue + "/" + card.pointsMax);
        assertTrue(detail.getBooleanExtra("displayDeadline", false));
    }

    @Test
    public void theHeaderSwitchesToPromotionsAndAroundMe() {
        CardActivity cards = open(AppDriver.home());
        cards.findViewById(R.id.leftTextBtn).performClick();
        assertEquals(PromoActivity.class.getName(), started().getComponent().getClassName());
        // Switching to promotions finishes the cards screen.
        assertTrue(cards.isFinishing());
        cards.findViewById(R.id.rightTextBtn).performClick();
        assertEquals(AroundmeActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Home's "Le mie tessere" button; returns My cards once its list shows the two cards. */
    private static CardActivity open(HomeActivity home) {
        home.findViewById(R.id.cardsButton).performClick();
        CardActivity cards = AppDriver.next();
        AppDriver.until(() -> cards.list.getChildCount() == 2);
        return cards;
    }

    /**
     * Each row's card sits at its top and fills its width; only a wrapped title cuts the address to
     * a line. Returns the number of wrapped titles.
     */
    private static int assertRowsLaidOut(CardActivity cards) {
        int wrapped = 0;
        for (int i = 0; i < cards.list.getChildCount(); i++) {
            View row = cards.list.getChildAt(i);
            TextView title = row.findViewById(R.id.itemTitle);
            View container = row.findViewById(R.id.itemContainer);
            String shown = title.getText().toString();
            // The address gets two lines, or one when the title wraps onto a second line.
            assertEquals(shown, title.getLineCount() > 1 ? 1 : 2, ((TextView) row.findViewById(R.id.itemAddress)).getMaxLines());
            assertEquals(shown, 0, row.findViewById(R.id.itemBackground).getY(), 0);
            assertEquals(shown, 0, container.getY(), 0);
            // The container's width is the row's width less its start and end padding.
            assertEquals(shown, row.getWidth() - row.getPaddingStart() - row.getPaddingEnd(), container.getWidth());
            wrapped += title.getLineCount() > 1 ? 1 : 0;
        }
        return wrapped;
    }

    private static View row(CardActivity cards, String title) {
        for (int i = 0; i < cards.list.getChildCount(); i++) {
            View row = cards.list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.itemTitle)).getText().toString())) {
                return row;
            }
        }
        // A missing title fails the test with that title as the message.
        throw new AssertionError(title);
    }

    private static Intent started() {
        // The always-true wait gives queued work a turn, so a started activity is recorded before
        // it is read.
        AppDriver.until(() -> true);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private SQLiteDatabase db() {
        // The user is read once and kept, so db() still works after the cache is cleared.
        if (user == null) {
            user = (UserProfile) AppStore.getInstance().getCache().get("user");
        }
        // Each call opens a new writable handle, which the caller closes.
        return new StampDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase(user.getSalt());
    }

    private int count(String table, String where) {
        SQLiteDatabase db = db();
        Cursor cursor = db.query(table, null, where, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Pairs alternate key and value; every value is stored as its string form, so
            // ("fkCard", 101) puts "101".
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }
}
