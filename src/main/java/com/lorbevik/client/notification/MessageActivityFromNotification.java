package com.lorbevik.client.notification;

import android.os.Bundle;

import com.lorbevik.client.AppStore;
import com.lorbevik.client.data.model.Promo;
import com.lorbevik.client.ui.detail.MessageActivity;

/**
 * Opened by SplashActivity after a promotion push: shows the message of the card whose id the
 * push left in AppStore under "cardid". The id is taken out, so the next start routes as usual.
 */
public class MessageActivityFromNotification extends MessageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Promo promo = new Promo();
        promo.cardId = Long.valueOf(String.valueOf(AppStore.getInstance().getCache().remove("cardid")));
        getIntent().putExtra("promo", promo);
        super.onCreate(savedInstanceState);
    }
}
