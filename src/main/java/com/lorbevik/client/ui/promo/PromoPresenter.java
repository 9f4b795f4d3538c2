package com.lorbevik.client.ui.promo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import advertising.api.model.Advertising;
import advertising.api.model.AdvertisingListResponse;
import app.loyalty.model.LoyaltyCard;
import app.loyalty.model.CardConfiguration;
import app.loyalty.model.CardListResponse;
import app.loyalty.model.StampCard;
import app.api.model.UserProfile;

import com.facebook.login.LoginManager;
import com.google.api.client.util.DateTime;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.auth.ConfigurationFetchTask;
import com.lorbevik.client.auth.FetchPointsHistoryTask;
import com.lorbevik.client.data.model.Promo;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.ui.base.BasePresenter;
import com.lorbevik.client.utils.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Presenter for the promo screen. It syncs stamp cards and advertising cards from the server into
 * the encrypted local database, then reads the promos back for the view. ConfigurationFetchTask
 * and FetchPointsHistoryTask report their results to it through the listener methods.
 */
public class PromoPresenter extends BasePresenter implements ConfigurationFetchTask.ConfigurationFetchListener, FetchPointsHistoryTask.Listener {
    private static final String TAG = PromoPresenter.class.getName();
    private UserProfile user;
    private Context context;
    private PromoView view;
    private StampDbHelper dbHelper;

    public PromoPresenter(Context context) {
        this.context = context;
        // The context must also implement PromoView, or this cast throws ClassCastException.
        this.view = (PromoView) context;

        dbHelper = new StampDbHelper(context);

        // The user is read once. onResult and the sync-time readers use it without a null check,
        // so they need a logged-in user.
        user = (UserProfile) AppStore.getInstance().getCache().get("user");
    }


    @Override
    public void onStart() {
        view.showProgress("Orange");
    }

    @Override
    public void onResult(CardListResponse cardListResponse, HashMap<Long, Long> oldStampIds) {
        if (cardListResponse != null && cardListResponse.getResponseCode() == 200) {
            // The user's salt is the passphrase for the encrypted database. Every open in this
            // class passes it.
            final SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase(user.getSalt());

            ContentValues values = new ContentValues();
            // The sync time is taken now, before any card rows are written. If storing fails part
            // way, this time is still recorded.
            values.put("email", user.getEmail());
            values.put("tableName", "stamp_card");
            values.put("lastModifyTimestamp", new Date().getTime());

            Cursor lastUpdateCursor = writableDatabase.query(
                    "last_update",                     // The table to query
                    null,               // The array of columns to return (pass null to get all)
                    "email = ? AND tableName = ?",              // The columns for the WHERE clause
                    new String[]{
                            user.getEmail(),
                            "stamp_card"
                    },          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null               // The sort order
            );

            // Update when a row exists, otherwise insert. CONFLICT_REPLACE makes the insert
            // overwrite a conflicting row instead of failing.
            if (lastUpdateCursor != null && lastUpdateCursor.getCount() > 0) {
                writableDatabase.update("last_update", values,
                        "email = ? AND tableName = ?",
                        new String[]{
                                user.getEmail(),
                                "stamp_card"
                        });
            } else {
                writableDatabase.insertWithOnConflict("last_update", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            lastUpdateCursor.close();

            List<StampCard> stampCards = cardListResponse.getStampCardList();
            Map<String, LoyaltyCard> cards = cardListResponse.getCardList();
            Map<String, CardConfiguration> configs = cardListResponse.getCardConfList();
            if (cards != null && configs != null) {
                // The configuration map is keyed by card id, as the card map is. A card without a
                // configuration gets configKey null and none is written for it.
                Iterator<String> keys = cards.keySet().iterator();
                HashMap<Long, LoyaltyCard> cardEntries = new HashMap();
                HashMap<Long, CardConfiguration> configEntries = new HashMap();
                while (keys.hasNext()) {
                    String cardKey = keys.next();
                    String configKey = null;
                    if (configs.containsKey(cardKey)) {
                        configKey = cardKey;
                    }

                    LoyaltyCard card = cards.get(cardKey);
                    // Card keys must parse as numbers, or NumberFormatException aborts the pass.
                    // There is no transaction, so rows written before the failure stay in place.
                    cardEntries.put(new Long(cardKey), card);

                    Cursor cursor = writableDatabase.query(
                            "card",                     // The table to query
                            null,               // The array of columns to return (pass null to get all)
                            "cardid = ?",              // The columns for the WHERE clause
                            new String[]{cardKey},          // The values for the WHERE clause
                            null,                   // don't group the rows
                            null,                   // don't filter by row groups
                            null               // The sort order
                    );

                    /* Create a new map of values, where column names are the keys */
                    ContentValues cardValues = new ContentValues();
                    cardValues.put("cardid", card.getId());
                    cardValues.put("email", user.getEmail());
                    cardValues.put("fkUser", card.getFkUser());
                    cardValues.put("company", card.getCompany());
                    cardValues.put("description", card.getDescription());
                    cardValues.put("webUrl", card.getWebUrl());
                    cardValues.put("stampNumber", card.getStampNumber());
                    cardValues.put("phone", card.getPhone());
                    cardValues.put("street", card.getStreet());
                    cardValues.put("stampName", card.getStampName());
                    // A missing deadline is stored as 0, not NULL. The same applies to stamp cards
                    // and advertising rows.
                    cardValues.put("deadline", card.getDeadline() != null ? card.getDeadline().getValue() : 0);
                    cardValues.put("picture", card.getPicture());
                    cardValues.put("pictureUrl", card.getPictureUrl());
                    cardValues.put("latitude", card.getLatitude());
                    cardValues.put("longitude", card.getLongitude());
                    cardValues.put("color", card.getCardColor());

                    // Only written when present, so an update keeps the stored value. A non-null
                    // lastModifyAdvertisingTimestamp is what marks a card as a promo in
                    // syncPromos, loadPromos and checkAdvertisingCards.
                    DateTime dateTs = card.getLastModifyAdvertising();
                    if (dateTs != null) {
                        cardValues.put("lastModifyAdvertisingTimestamp", dateTs.getValue());
                    }

                    // Falls back to the current time, so this column is always written.
                    dateTs = card.getLastModifyTimestamp();
                    if (dateTs == null) {
                        dateTs = new DateTime(new Date());
                    }
                    cardValues.put("lastModifyTimestamp", dateTs.getValue());

                    // Only set when present, so an update never clears a stored beacon reference
                    // on the card row.
                    String fkBeacon = card.getFkBeacon();
                    if (fkBeacon != null) {
                        cardValues.put("fkBeacons", fkBeacon);
                    }

                    if (cursor != null && cursor.getCount() > 0) {
                        writableDatabase.update("card", cardValues,
                                "cardid = ?",
                                new String[]{
                                        String.valueOf(card.getId())
                                });
                    } else {
                        writableDatabase.insert("card", null, cardValues);
                    }
                    cursor.close();

                    // A configuration is stored only when the card has beacons and the
                    // configuration names a non-empty beacon. stamp_configuration rows are matched
                    // by beacon, not by card.
                    if (configKey != null && configs.get(configKey) != null && card.getFkBeacon() != null) {
                        CardConfiguration cc = configs.get(configKey);
                        if (cc.getFkBeacon() != null && !cc.getFkBeacon().isEmpty()) {
                            configEntries.put(new Long(configKey), cc);

                            Cursor stampCursor = writableDatabase.query(
                                    "stamp_configuration",                     // The table to query
                                    null,               // The array of columns to return (pass null to get all)
                                    "fkBeacon = ?",              // The columns for the WHERE clause
                                    new String[]{cc.getFkBeacon()},          // The values for the WHERE clause
                                    null,                   // don't group the rows
                                    null,                   // don't filter by row groups
                                    null               // The sort order
                            );

                            /* Create a new map of values, where column names are the keys */
                            ContentValues stampValues = new ContentValues();
                            stampValues.put("fkBeacon", cc.getFkBeacon());
                            stampValues.put("ds", cc.getDataSource());
                            stampValues.put("trim", cc.getTrimLimit());

                            if (stampCursor != null && stampCursor.getCount() > 0) {
                                int result = writableDatabase.update("stamp_configuration", stampValues,
                                        "fkBeacon = ?",
                                        new String[]{
                                                String.valueOf(cc.getFkBeacon())
                                        });
                                AppLog.logInfo(TAG, "update result " + result);
                            } else {
                                long result = writableDatabase.insert("stamp_configuration", null, stampValues);
                                AppLog.logInfo(TAG, "update result " + result);
                            }
                            stampCursor.close();
                        }
                    }

                    // One beacons row per card, matched on cardId.
                    Cursor beaconCursor = writableDatabase.query(
                            "beacons",                     // The table to query
                            null,               // The array of columns to return (pass null to get all)
                            "cardId = ?",              // The columns for the WHERE clause
                            new String[]{
                                    String.valueOf(card.getId())
                            },          // The values for the WHERE clause
                            null,                   // don't group the rows
                            null,                   // don't filter by row groups
                            null               // The sort order
                    );

                    ContentValues beaconValues = new ContentValues();
                    beaconValues.put("cardId", card.getId());
                    beaconValues.put("email", user.getEmail());
                    beaconValues.put("fkOperator", card.getFkUser());
                    // Unlike the card row, the beacons row takes fkBeacon even when it is null, so
                    // an update can set mac back to NULL.
                    beaconValues.put("mac", fkBeacon);

                    if (beaconCursor != null && beaconCursor.getCount() > 0) {
                        beaconCursor.moveToFirst();
                        writableDatabase.update("beacons", beaconValues,
                                "cardId = ?",
                                new String[]{
                                        String.valueOf(card.getId())
                                }
                        );
                    } else {
                        writableDatabase.insert("beacons", null, beaconValues);
                    }
                    beaconCursor.close();
                }
            }

            if (stampCards != null) {
                for (StampCard stampCard : stampCards) {
                    // Each stamp card returned here is removed from the caller's map. After the
                    // loop, oldStampIds holds only ids that the response did not include.
                    oldStampIds.remove(stampCard.getId());

                    Cursor cursor = writableDatabase.query(
                            "stamp_card",                     // The table to query
                            null,               // The array of columns to return (pass null to get all)
                            "stampCardId = ?",              // The columns for the WHERE clause
                            new String[]{String.valueOf(stampCard.getId())},          // The values for the WHERE clause
                            null,                   // don't group the rows
                            null,                   // don't filter by row groups
                            null               // The sort order
                    );

                    /* Create a new map of values, where column names are the keys */
                    ContentValues stampCardValues = new ContentValues();
                    stampCardValues.put("stampCardId", stampCard.getId());
                    stampCardValues.put("email", user.getEmail());
                    stampCardValues.put("fkUserMerchant", stampCard.getFkUserMerchant());
                    stampCardValues.put("fkCard", stampCard.getFkCard());
                    stampCardValues.put("stampNumber", stampCard.getStampNumber());
                    stampCardValues.put("userStamps", stampCard.getUserStamps());
                    Boolean completed = stampCard.getCompleted();
                    // Stored as the text "true" or "false". A null flag counts as false.
                    stampCardValues.put("completed", completed != null && completed ? "true" : "false");
                    stampCardValues.put("deadline", stampCard.getDeadline() != null ? stampCard.getDeadline().getValue() : 0);

                    // Both timestamps are only written when present, so an update keeps the
                    // earlier values.
                    DateTime ts = stampCard.getCompletionTimestamp();
                    if (ts != null) {
                        stampCardValues.put("completionTimestamp", ts.getValue());
                    }

                    ts = stampCard.getLastUpdateTimestamp();
                    if (ts != null) {
                        stampCardValues.put("lastUpdateTimestamp", ts.getValue());
                    }

                    if (cursor != null && cursor.getCount() > 0) {
                        writableDatabase.update("stamp_card", stampCardValues,
                                "stampCardId = ?",
                                new String[]{
                                        String.valueOf(stampCard.getId())
                                });
                    } else {
                        writableDatabase.insert("stamp_card", null, stampCardValues);
                    }
                    cursor.close();
                }

                // Stamp-card results feed back into syncPromos. On a first sync, syncPromos
                // finds no stamp_card rows, fetches points history and ends up here. Once rows
                // exist, the next pass requests advertising for their cards instead. An empty list
                // ends the chain.
                if (stampCards.size() > 0) {
                    syncPromos();
                }
            }

            writableDatabase.close();
        }

        // Checked apart from the 200 branch: a 403 ends the session. Any other code leaves stored
        // data untouched.
        if (cardListResponse != null && cardListResponse.getResponseCode() == 403) {
            logout();
        }
        // Runs for every outcome, including a null response.
        view.hideProgress();
    }

    @Override
    public void onCancel() {
        view.hideProgress();
    }

    /**
     * Returns the stamp_card sync time stored for the current user, or null when none has been
     * recorded. If several rows match, the last one read wins.
     */
    private DateTime getStampCardSyncTime() {
        DateTime lastUpdateTime = null;
        final SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase(user.getSalt());

        Cursor lastUpdateCursor = readableDatabase.query(
                "last_update",                     // The table to query
                null,               // The array of columns to return (pass null to get all)
                "email = ? AND tableName = ?",              // The columns for the WHERE clause
                new String[]{
                        user.getEmail(),
                        "stamp_card"
                },          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (lastUpdateCursor != null && lastUpdateCursor.getCount() > 0) {
            lastUpdateCursor.moveToFirst();
            try {
                do {
                    long lastModifyTs = lastUpdateCursor.getLong(lastUpdateCursor.getColumnIndex("lastModifyTimestamp"));
                    lastUpdateTime = new DateTime(lastModifyTs);

                } while (lastUpdateCursor.moveToNext());
            } finally {
                lastUpdateCursor.close();
            }
        } else {
            lastUpdateCursor.close();
        }
        readableDatabase.close();

        return lastUpdateTime;
    }

    /**
     * Returns the card_advertising sync time minus one hour, or null when none is stored. 3600000
     * ms is 60 × 60 × 1000. A stored 1,700,003,600,000 becomes 1,700,000,000,000, so the next
     * fetch overlaps the previous one by an hour.
     */
    private DateTime getAdvertisingSyncTime() {
        DateTime lastUpdateTime = null;
        final SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase(user.getSalt());

        Cursor lastUpdateCursor = readableDatabase.query(
                "last_update",                     // The table to query
                null,               // The array of columns to return (pass null to get all)
                "email = ? AND tableName = ?",              // The columns for the WHERE clause
                new String[]{
                        user.getEmail(),
                        "card_advertising"
                },          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (lastUpdateCursor != null && lastUpdateCursor.getCount() > 0) {
            lastUpdateCursor.moveToFirst();
            try {
                do {
                    long lastModifyTs = lastUpdateCursor.getLong(lastUpdateCursor.getColumnIndex("lastModifyTimestamp"));
                    lastUpdateTime = new DateTime(lastModifyTs);
                    // Go back one hour from the last update
                    lastUpdateTime = new DateTime(lastUpdateTime.getValue() - 3600000L);

                } while (lastUpdateCursor.moveToNext());
            } finally {
                lastUpdateCursor.close();
            }
        } else {
            lastUpdateCursor.close();
        }
        readableDatabase.close();

        return lastUpdateTime;
    }

    /**
     * When offline, shows the connection error and stops. Otherwise it waits 1000 ms and then does
     * its database work on the calling thread.
     */
    public void syncPromos() {
        if (!isNetworkAvailable(context)) {
            view.hideProgress();
            view.showSnackbar(context.getString(R.string.general_connecterror_label));
            view.showRetryButton();
        } else {

            view.showProgress("Orange");

            // new Handler() binds to the current thread's Looper. The caller must be on a thread
            // that has one, or construction throws.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The user is checked when the delayed task runs. A missing user logs out
                    // instead of syncing.
                    if (user != null) {
                        final SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase(user.getSalt());

                        // Advertising badges for this user are cleared at the start of every sync.
                        writableDatabase.delete("advertising_badge", "email = ?", new String[]{user.getEmail()});

                        Cursor loyaltyCardCursor = writableDatabase.query(
                                "stamp_card",                     // The table to query
                                null,               // The array of columns to return (pass null to get all)
                                "email = ?",              // The columns for the WHERE clause
                                new String[]{
                                        user.getEmail()
                                },          // The values for the WHERE clause
                                null,                   // don't group the rows
                                null,                   // don't filter by row groups
                                null               // The sort order
                        );

                        // Collects distinct card ids that have a stamp card and an advertising
                        // timestamp. The list may be empty and is still sent.
                        if (loyaltyCardCursor != null && loyaltyCardCursor.getCount() > 0) {
                            loyaltyCardCursor.moveToFirst();
                            List<Long> loyaltyCards = new ArrayList();
                            do {
                                Long cardId = loyaltyCardCursor.getLong(loyaltyCardCursor.getColumnIndex("fkCard"));
                                Cursor advertisingCardCursor = writableDatabase.query(
                                        "card",
                                        null,
                                        "cardid = ? AND lastModifyAdvertisingTimestamp IS NOT NULL",
                                        new String[]{
                                                String.valueOf(cardId)
                                        },
                                        null,
                                        null,
                                        null
                                );

                                if (advertisingCardCursor != null && advertisingCardCursor.getCount() > 0) {
                                    if (!loyaltyCards.contains(cardId)) {
                                        loyaltyCards.add(cardId);
                                    }
                                }

                                advertisingCardCursor.close();

                            } while (loyaltyCardCursor.moveToNext());

                            // Connectivity is checked again because it may have changed during the
                            // delay. When offline, promos are shown from the local card table.
                            if (isNetworkAvailable(context)) {
                                ConfigurationFetchTask cfTask = new ConfigurationFetchTask(PromoPresenter.this, user.getLoginToken(), loyaltyCards, getAdvertisingSyncTime());
                                cfTask.execute(user.getId());
                            } else {
                                new LoadCardsTask().execute();
                            }
                        } else {
                            if (isNetworkAvailable(context)) {
                                // With no stamp cards stored yet, points history is fetched with
                                // an empty card map. Its result comes back through onResult.
                                FetchPointsHistoryTask task = new FetchPointsHistoryTask(PromoPresenter.this, user.getLoginToken(), new HashMap<Long, Long>(), getStampCardSyncTime());
                                task.execute(user.getId());
                            } else {
                                view.hideProgress();
                            }
                        }

                        loyaltyCardCursor.close();
                        writableDatabase.close();
                    } else {
                        logout();
                    }
                }
            }, 1000L);



        }
    }

    /**
     * Reads promo cards newest first and passes them to the view. With no rows, showPromos is not
     * called and the view keeps what it showed. Called from LoadCardsTask's background thread.
     */
    private void loadPromos() {
        checkAdvertisingCards();
        final SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase(user.getSalt());

        Cursor cardCursor = readableDatabase.query(
                "card",                     // The table to query
                null,               // The array of columns to return (pass null to get all)
                "email = ? AND lastModifyAdvertisingTimestamp IS NOT NULL",              // The columns for the WHERE clause
                new String[]{
                        user.getEmail()
                },          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                "lastModifyAdvertisingTimestamp DESC"               // The sort order
        );

        if (cardCursor != null && cardCursor.getCount() > 0) {
            cardCursor.moveToFirst();
            List<Promo> promos = new ArrayList();
            try {
                do {
                    Promo promo = new Promo();
                    promo.cardId = cardCursor.getLong(cardCursor.getColumnIndex("cardid"));
                    promo.title = cardCursor.getString(cardCursor.getColumnIndex("company"));
                    promo.address = cardCursor.getString(cardCursor.getColumnIndex("street"));
                    com.google.api.client.util.DateTime ts = new com.google.api.client.util.DateTime(cardCursor.getLong(cardCursor.getColumnIndex("lastModifyAdvertisingTimestamp")));
                    promo.date = ts.toStringRfc3339();
                    // "Violet" matches the fallback that onConfigurationFetched stores when the
                    // server sends no colour.
                    String colorString = cardCursor.getString(cardCursor.getColumnIndex("color"));
                    if (colorString != null) {
                        promo.color = colorString;
                    } else {
                        promo.color = "Violet";
                    }

                    // getColumnIndex returns -1 when the table has no pictureUrl column. Such rows
                    // simply get no image.
                    if (cardCursor.getColumnIndex("pictureUrl") != -1 &&
                            cardCursor.getString(cardCursor.getColumnIndex("pictureUrl")) != null
                            ) {
                        promo.image = cardCursor.getString(cardCursor.getColumnIndex("pictureUrl"));
                    }

                    promos.add(promo);
                } while (cardCursor.moveToNext());
            } finally {
                cardCursor.close();
            }

            view.showPromos(promos);
        }

        view.hideProgress();
        readableDatabase.close();
    }

    public void checkAdvertisingCards() {
        if (user != null) {
            final SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase(user.getSalt());

            // Under SQL comparison rules, rows whose displayed column is NULL never match
            // "displayed <> ?".
            Cursor cardCursor = readableDatabase.query(
                    "card",                     // The table to query
                    null,               // The array of columns to return (pass null to get all)
                    "email = ? AND lastModifyAdvertisingTimestamp IS NOT NULL AND displayed <> ?",              // The columns for the WHERE clause
                    new String[]{
                            user.getEmail(),
                            "displayed"
                    },          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null               // The sort order
            );

            // Counts the promotions not yet displayed; the count is not used
            if (cardCursor != null && cardCursor.getCount() > 0) {
                cardCursor.getCount();
            }

            cardCursor.close();
            readableDatabase.close();
        }
    }

    /**
     * Runs loadPromos off the main thread. onPostExecute then hides progress on the main thread.
     */
    private class LoadCardsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadPromos();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            view.hideProgress();
        }
    }

    /**
     * Handles the advertising response. Only 200 writes data, 404 logs out, and anything else just
     * hides progress.
     */
    @Override
    public void onConfigurationFetched(AdvertisingListResponse response, List<Long> cardIds) {


        if (response != null && response.getResponseCode() == 200) {
            // Reads the user from the cache again instead of using the field set in the
            // constructor.
            UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
            if (user != null) {

                final SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase(user.getSalt());
                // The "card" and "card_advertising" sync times are both set to now.
                // getAdvertisingSyncTime later reads the second one back minus an hour.
                ContentValues values = new ContentValues();
                values.put("email", user.getEmail());
                values.put("tableName", "card");
                values.put("lastModifyTimestamp", new Date().getTime());
                Cursor lastUpdateCursor = writableDatabase.query(
                        "last_update",                     // The table to query
                        null,               // The array of columns to return (pass null to get all)
                        "email = ? AND tableName = ?",              // The columns for the WHERE clause
                        new String[]{
                                user.getEmail(),
                                "card"
                        },          // The values for the WHERE clause
                        null,                   // don't group the rows
                        null,                   // don't filter by row groups
                        null               // The sort order
                );
                if (lastUpdateCursor != null && lastUpdateCursor.getCount() > 0) {
                    writableDatabase.update("last_update", values,
                            "email = ? AND tableName = ?",
                            new String[]{
                                    user.getEmail(),
                                    "card"
                            });
                } else {
                    writableDatabase.insertWithOnConflict("last_update", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                lastUpdateCursor.close();


                values = new ContentValues();
                values.put("email", user.getEmail());
                values.put("tableName", "card_advertising");
                values.put("lastModifyTimestamp", new Date().getTime());
                lastUpdateCursor = writableDatabase.query(
                        "last_update",                     // The table to query
                        null,               // The array of columns to return (pass null to get all)
                        "email = ? AND tableName = ?",              // The columns for the WHERE clause
                        new String[]{
                                user.getEmail(),
                                "card_advertising"
                        },          // The values for the WHERE clause
                        null,                   // don't group the rows
                        null,                   // don't filter by row groups
                        null               // The sort order
                );
                if (lastUpdateCursor != null && lastUpdateCursor.getCount() > 0) {
                    writableDatabase.update("last_update", values,
                            "email = ? AND tableName = ?",
                            new String[]{
                                    user.getEmail(),
                                    "card_advertising"
                            });
                } else {
                    writableDatabase.insertWithOnConflict("last_update", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                lastUpdateCursor.close();

                List<Advertising> advertisingList = response.getCards();
                Map<String, String> advertisingMap = response.getCardsRule();


                // Only the value "delete" is acted on; other change values are ignored. Deletions
                // run before the list below is applied, so a card that is both deleted and listed
                // ends up stored again.
                if (advertisingMap != null) {
                    for (String cardId : advertisingMap.keySet()) {
                        String value = advertisingMap.get(cardId);
                        if (value.equals("delete")) {
                            writableDatabase.delete("card", "cardid = ?", new String[]{cardId});
                        }
                    }
                }

                if (advertisingList != null) {
                    Iterator<Advertising> advIterator = advertisingList.iterator();
                    while (advIterator.hasNext()) {
                        Advertising advertising = advIterator.next();

                        Cursor advertisingCursor = writableDatabase.query(
                                "card",                     // The table to query
                                null,               // The array of columns to return (pass null to get all)
                                "cardid = ?",              // The columns for the WHERE clause
                                new String[]{String.valueOf(advertising.getId())},          // The values for the WHERE clause
                                null,                   // don't group the rows
                                null,                   // don't filter by row groups
                                null               // The sort order
                        );

                        /* Create a new map of values, where column names are the keys */
                        ContentValues advertisingValues = new ContentValues();
                        advertisingValues.put("cardid", advertising.getId());
                        advertisingValues.put("email", user.getEmail());
                        advertisingValues.put("fkUser", advertising.getFkUser());
                        advertisingValues.put("company", advertising.getCompany());
                        advertisingValues.put("description", advertising.getDescription());
                        advertisingValues.put("webUrl", advertising.getWebUrl());
                        advertisingValues.put("stampNumber", advertising.getStampNumber());
                        advertisingValues.put("phone", advertising.getPhone());
                        advertisingValues.put("street", advertising.getStreet());
                        advertisingValues.put("stampName", advertising.getStampName());
                        advertisingValues.put("deadline", advertising.getDeadline() != null ? advertising.getDeadline().getValue() : 0);
                        advertisingValues.put("picture", advertising.getPicture());
                        advertisingValues.put("pictureUrl", advertising.getPictureUrl());
                        advertisingValues.put("latitude", advertising.getLatitude());
                        advertisingValues.put("longitude", advertising.getLongitude());
                        advertisingValues.put("advertisingDescription", advertising.getAdvertisingDescription());

                        advertisingValues.put("advertisingPictureUrl", advertising.getAdvertisingPictureUrl());

                        com.google.api.client.util.DateTime dateTs = advertising.getLastModifyAdvertising();
                        if (dateTs != null) {
                            advertisingValues.put("lastModifyAdvertisingTimestamp", dateTs.getValue());
                        }

                        // The fallback colour is written to the row, so loadPromos finds a colour
                        // for every advertising card stored here.
                        String color = advertising.getCardColor();
                        if (color != null) {
                            advertisingValues.put("color", color);
                        } else {
                            advertisingValues.put("color", "Violet");
                        }

                        // Falls back to the current time, as for stamp-card rows.
                        dateTs = advertising.getLastModifyTimestamp();
                        if (dateTs == null) {
                            dateTs = new DateTime(new Date());
                        }
                        advertisingValues.put("lastModifyTimestamp", dateTs.getValue());

                        // Only set when present, so an update keeps a stored beacon reference.
                        String fkBeacon = advertising.getFkBeacon();
                        if (fkBeacon != null) {
                            advertisingValues.put("fkBeacons", fkBeacon);
                        }

                        if (advertisingCursor != null && advertisingCursor.getCount() > 0) {
                            writableDatabase.update("card", advertisingValues,
                                    "cardid = ?",
                                    new String[]{
                                            String.valueOf(advertising.getId())
                                    });
                        } else {
                            writableDatabase.insert("card", null, advertisingValues);
                        }
                        advertisingCursor.close();
                    }
                }

                writableDatabase.close();

                // After the card table changes, the promo list is reloaded from the database.
                new LoadCardsTask().execute();

            } else {
                logout();
            }
        } else if (response != null && response.getResponseCode() == 404) {
            view.hideProgress();
            logout();
        } else {
            view.hideProgress();
        }

    }

    @Override
    public void onConfigurationFetchStarted() {

    }

    @Override
    public void onConfigurationFetchCancelled() {
        view.hideProgress();
    }

    /**
     * The toast, cache clear, Facebook logout and navigation happen even when no user is cached.
     * Only the user's login and badge rows are deleted; other tables keep their data.
     */
    public void logout() {
        Toast.makeText(context, context.getText(R.string.session_expired), Toast.LENGTH_LONG).show();
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        if (user != null) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase(user.getSalt());
            writableDatabase.delete("login", "email = ?", new String[]{user.getEmail()});
            writableDatabase.delete("advertising_badge", "email = ?", new String[]{user.getEmail()});
            // Resets the launcher badge to 0 and cancels all of this app's notifications.
            ShortcutBadger.applyCount(context, 0);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            writableDatabase.close();
        }

        // Clears the whole cache, not only the user entry. The user field of this presenter keeps
        // its old value.
        AppStore.getInstance().getCache().clear();

        LoginManager.getInstance().logOut();
        // The context must be an Activity here, or the cast throws.
        ActivityNavigator.openSplash((Activity) context, true);
    }

}
