/*
 * Tests the promotion message screen under Robolectric with the AppDriver backend. setUp loads a
 * changed copy of the data file into the backend, and tearDown reloads the original. One test
 * opens the promotions list from home and taps both rows, checking the picture-and-text and
 * picture-only layouts and the enlarged picture. The other builds the screen directly for a card
 * that has no message.
 */
package com.lorbevik.client.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorbevik.client.AppDriver;
import com.lorbevik.client.R;
import com.lorbevik.client.data.model.Promo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jp.wasabeef.richeditor.RichEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /** The data file, with a picture in both messages and card 102's message made picture-only. */
    @Before
    public void setUp() throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get(BackendServer.DATA_FILE))).getAsJsonObject();
        JsonArray merchants = data.getAsJsonArray("merchants");
        // Only the first card of merchants 0 and 1 is changed: type 1 for the first gives picture
        // and text, and type 3 for the second is the picture-only layout.
        for (int i = 0; i < 2; i++) {
            JsonObject message = merchants.get(i).getAsJsonObject().getAsJsonArray("cards").get(0)
                    .getAsJsonObject().getAsJsonObject("message");
            // An android.resource URI lets the picture load from the app's own drawable without a
            // network download.
            message.addProperty("pictureUrl", "android.resource://com.lorbevik.client/drawable/icon_gift_orange");
            message.addProperty("type", i == 0 ? 1 : 3);
        }
        Path file = Files.createTempFile("backend-data", ".json");
        Files.writeString(file, data.toString());
        AppDriver.backend().load(file);
    }

    @After
    public void tearDown() throws IOException {
        AppDriver.backend().load(Paths.get(BackendServer.DATA_FILE));
    }

    @Test
    public void showsPictureAndTextOrPictureOnly() {
        AppDriver.home().findViewById(R.id.promotionsButton).performClick();
        RecyclerView list = AppDriver.next().findViewById(R.id.list);
        // Waits until both changed messages are listed before tapping a row.
        AppDriver.until(() -> list.getChildCount() == 2);

        list.getChildAt(0).performClick();
        MessageActivity message = AppDriver.next();
        ImageView picture = message.findViewById(R.id.merchant_image);
        // The picture loads asynchronously, so the test waits for a drawable before checking the
        // layout.
        AppDriver.until(() -> picture.getDrawable() != null);
        assertEquals("<b>Settimana del pane integrale</b><br>Doppio timbro su ogni pagnotta integrale.",
                ((RichEditor) message.findViewById(R.id.description)).getHtml());
        assertTrue(AppDriver.screen(message).contains("Forno Bianchi"));
        assertEquals(View.INVISIBLE, message.findViewById(R.id.rl_only_image).getVisibility());
        // Tapping the picture shows it enlarged; tapping that closes it.
        picture.performClick();
        ImageView expanded = message.findViewById(R.id.expanded_image);
        assertEquals(View.VISIBLE, expanded.getVisibility());
        // assertSame requires the enlarged view to show the very same Bitmap object, not a
        // reloaded copy.
        assertSame(((BitmapDrawable) picture.getDrawable()).getBitmap(), ((BitmapDrawable) expanded.getDrawable()).getBitmap());
        expanded.performClick();
        assertEquals(View.GONE, expanded.getVisibility());

        list.getChildAt(1).performClick();
        MessageActivity only = AppDriver.next();
        ImageView onlyPicture = only.findViewById(R.id.merchant_only_image);
        AppDriver.until(() -> onlyPicture.getDrawable() != null);
        assertEquals(View.VISIBLE, only.findViewById(R.id.rl_only_image).getVisibility());
        assertEquals(View.INVISIBLE, only.findViewById(R.id.scrollViewDescription).getVisibility());
    }

    @Test
    public void cardWithoutMessageShowsNoPromotions() {
        Activity home = AppDriver.home();
        // A Promo holding only card id 103 is enough for createIntent; the data gives that card no
        // message, so the screen shows its no-promotions state.
        Promo promo = new Promo();
        promo.cardId = 103L;
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class,
                MessageActivity.createIntent(home, promo)).setup().get();
        AppDriver.until(() -> message.findViewById(R.id.no_promotions).getVisibility() == View.VISIBLE);

        assertTrue(AppDriver.screen(message).contains(message.getString(R.string.no_data_available)));
        // The image area stays hidden when there is no promotion to show.
        assertEquals(View.INVISIBLE, message.findViewById(R.id.rl_image).getVisibility());
    }
}
