package com.lorbevik.client.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.api.model.UserProfile;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.ui.splash.SplashActivity;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The app's push messages. A stamp push (data "multiplier" and "card") goes to the open card
 * detail or Around me screen. A promotion push (data "card") is stored as an advertising_badge
 * row of the logged-in user, counted on the launcher icon, shown as a notification that opens the
 * card's message, and announced to Home.
 */
public class PushService extends FirebaseMessagingService {

    private static final String CHANNEL = "promotions";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String card = data.get("card");
        if (data.containsKey("multiplier")) {
            // The receivers are registered not exported, so the broadcast stays inside the app.
            sendBroadcast(new Intent("com.lorbevik.client.notification.onMessageReceived")
                    .setPackage(getPackageName())
                    .putExtra("multiplier", data.get("multiplier"))
                    .putExtra("card", card));
            return;
        }

        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        if (user != null) {
            SQLiteDatabase db = new StampDbHelper(this).getWritableDatabase(user.getSalt());
            ContentValues values = new ContentValues();
            values.put("cardId", Long.valueOf(card));
            values.put("email", user.getEmail());
            values.put("lastModifyTimestamp", System.currentTimeMillis());
            db.insert("advertising_badge", null, values);
            Cursor cursor = db.query("advertising_badge", null, "email = ?",
                    new String[]{user.getEmail()}, null, null, null);
            ShortcutBadger.applyCount(this, cursor.getCount());
            cursor.close();
            db.close();
        }

        // SplashActivity opens the message of the card kept here. AppStore holds one card, so one
        // notification is shown, the latest replacing the one before.
        AppStore.getInstance().getCache().put("cardid", card);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.home_promotions_button), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(this, 0, SplashActivity.newIntent(this),
                PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(0, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.home_promozioni)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.push_promotion_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());

        sendBroadcast(new Intent("com.lorbevik.client.notification.onPushReceived").setPackage(getPackageName()));
    }
}
