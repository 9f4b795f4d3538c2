/*
 * Checks what a promotion push does: the service is built by Robolectric and given a RemoteMessage
 * whose data names card 101. Home's new-message marker must then turn visible, and the posted
 * notification must lead to the message screen. The screen's rich-text description is compared
 * with the promotion text of that card in the backend data.
 */
package com.lorbevik.client.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.lorbevik.client.AppDriver;
import com.lorbevik.client.R;
import com.lorbevik.client.ui.detail.MessageActivity;

import jp.wasabeef.richeditor.RichEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Before
    public void setUp() {
        AppDriver.backend();
    }

    /** A promotion push for card 101: Home shows its marker, and the notification opens the message. */
    @Test
    public void promotionPushMarksHomeAndItsNotificationOpensTheMessage() throws Exception {
        Activity home = AppDriver.home();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.newmessage).getVisibility());
        // The message carries only a card id in its data map; the service is built directly, not
        // started through Firebase.
        Robolectric.setupService(PushService.class)
                .onMessageReceived(new RemoteMessage.Builder("app").addData("card", "101").build());
        AppDriver.until(() -> home.findViewById(R.id.newmessage).getVisibility() == View.VISIBLE);

        Notification notification = shadowOf(home.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        notification.contentIntent.send();
        // Sending the pending intent starts one activity before the MessageActivity; the first is
        // skipped here.
        AppDriver.next();
        MessageActivity message = AppDriver.next();
        assertTrue(message instanceof MessageActivityFromNotification);
        RichEditor description = message.findViewById(R.id.description);
        // The editor's HTML is filled in later, so the test waits until it is no longer null.
        AppDriver.until(() -> description.getHtml() != null);
        assertEquals("<b>Settimana del pane integrale</b><br>Doppio timbro su ogni pagnotta integrale.",
                description.getHtml());
    }
}
