package com.lorbevik.client.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.UserProfile;

import com.google.firebase.messaging.RemoteMessage;
import com.lorbevik.client.AppDriver;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.notification.PushService;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StampReceiverTest {

    @Before
    public void setUp() {
        AppDriver.backend();
    }

    /** Stamps pushed onto Mario's card 101 (4 of 10) while its detail is open. */
    @Test
    public void pushedStampsFillEmptyAndCarryOverTheCard() {
        DetailActivity detail = openCard();

        push("102", "3");
        assertEquals(4, (int) detail.card.pointsValue);
        push("101", "3");
        assertEquals(7, (int) detail.card.pointsValue);
        assertEquals(7, userStamps(detail));
        push("101", "3");
        assertEquals(10, (int) detail.card.pointsValue);
        assertEquals(10, userStamps(detail));

        // One more stamp on the full card empties it, and the detail opens again.
        push("101", "1");
        detail = AppDriver.next();
        assertEquals(0, (int) detail.card.pointsValue);
        assertEquals(0, userStamps(detail));

        // 12 points: 10 complete the card, the 11th empties it, the 12th starts the new one.
        push("101", "12");
        assertEquals(10, userStamps(detail));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.card_complete_next), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, (int) ((DetailActivity) AppDriver.next()).card.pointsValue);
        assertEquals(1, userStamps(detail));
    }

    /** 7 points on 4 of 10: 6 complete the card and the one left over empties it, on the phone too. */
    @Test
    public void aPushOverfillingTheCardByOneRecordsTheEmptiedCard() {
        DetailActivity detail = openCard();
        push("101", "7");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, (int) ((DetailActivity) AppDriver.next()).card.pointsValue);
        assertEquals(0, userStamps(detail));
    }

    /** From Home, My cards, then Mario's card 101. */
    private static DetailActivity openCard() {
        Activity home = AppDriver.home();
        home.findViewById(R.id.cardsButton).performClick();
        RecyclerView list = AppDriver.next().findViewById(R.id.list);
        AppDriver.until(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        return AppDriver.next();
    }

    /** Delivers a stamp push through the app's push service and lets the stamp animation end. */
    private static void push(String card, String multiplier) {
        Robolectric.setupService(PushService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("card", card).addData("multiplier", multiplier).build());
        long end = SystemClock.uptimeMillis() + 3000;
        AppDriver.until(() -> SystemClock.uptimeMillis() > end);
    }

    private static int userStamps(Activity activity) {
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        SQLiteDatabase db = new StampDbHelper(activity).getReadableDatabase(user.getSalt());
        Cursor cursor = db.query("stamp_card", null, "fkCard = ?", new String[]{"101"}, null, null, null);
        cursor.moveToFirst();
        int stamps = cursor.getInt(cursor.getColumnIndex("userStamps"));
        cursor.close();
        db.close();
        return stamps;
    }
}
