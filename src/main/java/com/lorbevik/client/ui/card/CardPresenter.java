/*
 * Presents the user's loyalty stamp cards. It syncs pending local changes with the server, stores
 * what the server returns in the SQLCipher database, and turns stamp cards and their merchant
 * cards into display cards for the view. startSync sends pending stamp transactions or personal
 * data, or goes straight to the points history fetch. The onResult callbacks for those uploads
 * clear their pending rows and then request the history. onResult with a card list writes the last
 * update time, cards, configurations, beacons and stamp cards, then shows the list either directly
 * from the response or by reading it back through loadCards. loadCards fetches any merchant card
 * it lacks, and onFetched stores that card and rebuilds the list.
 */
package com.lorbevik.client.ui.card;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.widget.Toast;

import app.api.model.AdvertisingCard;
import app.api.model.CardResponse;
import app.api.model.ResponseStatus;
import app.api.model.UserInfo;
import app.api.model.UserProfile;
import app.loyalty.model.LoyaltyCard;
import app.loyalty.model.CardConfiguration;
import app.loyalty.model.CardListResponse;
import app.loyalty.model.StampCard;
import app.loyalty.model.StampTransaction;

import com.facebook.login.LoginManager;
import com.google.api.client.util.DateTime;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.auth.FetchConfigurationListTask;
import com.lorbevik.client.auth.FetchPointsHistoryTask;
import com.lorbevik.client.auth.FetchTask;
import com.lorbevik.client.auth.InsertUserTask2;
import com.lorbevik.client.data.model.Card;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.ui.base.BasePresenter;
import com.lorbevik.client.utils.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The context must be an Activity that implements CardView: the constructor casts it to CardView,
 * and logout and startSync cast it to Activity. The listener callbacks and the delayed retry all
 * act on the same view, database helper, user and loading flag, so they share state across several
 * asynchronous tasks.
 */
public class CardPresenter extends BasePresenter implements
        InsertUserTask2.Listener, FetchConfigurationListTask.Listener,
        FetchPointsHistoryTask.Listener,
        FetchTask.FetchListener {
    /**
     * Tag passed to AppLog when stamp configuration writes are logged in onResult with a card
     * list.
     */
    private final String className = CardPresenter.class.getName();
    private CardView view;
    private Context context;

    /**
     * Guard against overlapping syncs. startSync sets it and returns early while it is true, and
     * only onCancel and the end of onResult with a card list set it back to false.
     */
    private boolean loading = false;

    /**
     * Read from the cache once, at construction. Its salt opens the database and its email scopes
     * most queries. Most methods dereference it without a null check, so a user must be cached
     * when the presenter is built. startSync, logout and both status onResult methods read the
     * cache again instead.
     */
    private UserProfile user;
    private StampDbHelper dbHelper;


    /**
     * The context doubles as the view, so a context that does not implement CardView fails here
     * with ClassCastException.
     */
    public CardPresenter(Context context) {
        this.context = context;
        view = (CardView) context;

        dbHelper = new StampDbHelper(context);
        user = (UserProfile) AppStore.getInstance().getCache().get("user");
    }

    /**
     * Returns the lastModifyTimestamp of this user's last_update row for stamp_card, or null when
     * no row exists. If several rows match, the loop keeps the value of the last one read.
     * onResult with a card list writes that row with the device time, so each history fetch
     * receives the time at which the previous successful list arrived.
     */
    private DateTime getLastUpdateTime(){
        DateTime lastUpdateTimestamp = null;
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase(this.user.getSalt());
        String query = "email = ? AND tableName = ?";
        Cursor lastUpdatesCursor = readableDatabase.query("last_update", null, query, new String[] { this.user.getEmail(), "stamp_card"}, null, null, null);
        // The cursor is closed on both branches, and the finally also closes it when reading a
        // column throws.
        if(lastUpdatesCursor != null && lastUpdatesCursor.getCount() > 0){
            lastUpdatesCursor.moveToFirst();
            try {
                do{
                    lastUpdateTimestamp = new DateTime(lastUpdatesCursor.getLong(lastUpdatesCursor.getColumnIndex("lastModifyTimestamp")));
                }while(lastUpdatesCursor.moveToNext());
            }finally {
                lastUpdatesCursor.close();
            }
        }else{
            lastUpdatesCursor.close();
        }

        readableDatabase.close();

        return lastUpdateTimestamp;
    }


    /**
     * Maps each stored stamp card id of this user to its card id; for example, rows (7, 3) and (9,
     * 4) give {7=3, 9=4}. A repeated stamp card id keeps the card id of the last row read. The map
     * is empty when nothing is stored, and every FetchPointsHistoryTask built in this class
     * receives a fresh one.
     */
    private HashMap<Long, Long> getStampCardIds(){
        HashMap<Long, Long> listIds = new HashMap<>();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase(this.user.getSalt());
        String query = "email = ?";
        Cursor stampsCursor = readableDatabase.query("stamp_card", null, query, new String[] { this.user.getEmail()}, null, null, null);
        if(stampsCursor != null && stampsCursor.getCount() > 0){
            stampsCursor.moveToFirst();
            try {
                do{
                    listIds.put(stampsCursor.getLong(stampsCursor.getColumnIndex("stampCardId")), stampsCursor.getLong(stampsCursor.getColumnIndex("fkCard")));
                }while(stampsCursor.moveToNext());
            }finally {
                stampsCursor.close();
            }
        }else{
            stampsCursor.close();
        }

        readableDatabase.close();

        return listIds;
    }

    /**
     * Builds the card list from the encrypted database only when localLoad is true; with false
     * only checkDisplayedCards runs. A stamp card whose card row is not stored yet is left out of
     * this pass, and onFetched(CardResponse) calls loadCards(true) again once that row is written.
     */
    private void loadCards(boolean localLoad) {
        // Runs first on both paths. With localLoad false, this call is all the method does.
        checkDisplayedCards();
        if(localLoad){
            HashMap<Long, LoyaltyCard> listCards = new HashMap<>();
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase(this.user.getSalt());
            String query = "email = ?";
            // Grouping by fkCard yields one stamp card row per merchant card, so a card with
            // several stamp cards is shown once. Which row of a group SQLite returns is not set by
            // the ORDER BY, and the list is sorted again in Java below.
            Cursor stampsCursor = readableDatabase.query("stamp_card", null, query, new String[] { this.user.getEmail()}, "fkCard", null, "lastUpdateTimestamp DESC");
            if(stampsCursor != null && stampsCursor.getCount() > 0){
                stampsCursor.moveToFirst();

                List<StampCard> listStampCards = new ArrayList<>();
                try {
                    do{
                        String cardSelection = "cardid = ?";
                        // Each stamp row needs its own card lookup, using the stamp row's fkCard
                        // as the cardid.
                        Cursor cardsCursor = readableDatabase.query("card", null, cardSelection, new String[] {String.valueOf(stampsCursor.getLong(stampsCursor.getColumnIndex("fkCard")))}, null, null, null);
                        if(cardsCursor != null && cardsCursor.getCount() > 0){
                            cardsCursor.moveToFirst();

                            try {
                                do {
                                    // Every matching card row is written under the same fkCard
                                    // key, so when several rows match, the last one read wins.
                                    LoyaltyCard merchantCard = new LoyaltyCard();
                                    merchantCard.setId(cardsCursor.getLong(cardsCursor.getColumnIndex("cardid")));
                                    merchantCard.setFkUser(cardsCursor.getLong(cardsCursor.getColumnIndex("fkUser")));
                                    merchantCard.setStampName(cardsCursor.getString(cardsCursor.getColumnIndex("stampName")));
                                    merchantCard.setStampNumber(cardsCursor.getInt(cardsCursor.getColumnIndex("stampNumber")));
                                    merchantCard.setCompany(cardsCursor.getString(cardsCursor.getColumnIndex("company")));
                                    merchantCard.setDescription(cardsCursor.getString(cardsCursor.getColumnIndex("description")));
                                    merchantCard.setStreet(cardsCursor.getString(cardsCursor.getColumnIndex("street")));
                                    merchantCard.setPhone(cardsCursor.getString(cardsCursor.getColumnIndex("phone")));
                                    merchantCard.setWebUrl(cardsCursor.getString(cardsCursor.getColumnIndex("webUrl")));

                                    Double latitude = cardsCursor.getDouble(cardsCursor.getColumnIndex("latitude"));
                                    if(latitude != null)
                                        merchantCard.setLatitude(latitude.doubleValue());
                                    else
                                        merchantCard.setLatitude(null);
                                    Double longitude = cardsCursor.getDouble(cardsCursor.getColumnIndex("longitude"));
                                    if(latitude != null)
                                        merchantCard.setLongitude(longitude.doubleValue());
                                    else
                                        merchantCard.setLongitude(null);

                                    // pictureUrl is used when that column exists and holds a
                                    // value. Otherwise the stored picture column is set on the
                                    // card instead.
                                    if(cardsCursor.getColumnIndex("pictureUrl") != -1 && cardsCursor.getString(cardsCursor.getColumnIndex("pictureUrl")) != null)
                                        merchantCard.setPictureUrl(cardsCursor.getString(cardsCursor.getColumnIndex("pictureUrl")));
                                    else
                                        merchantCard.setPicture(cardsCursor.getString(cardsCursor.getColumnIndex("picture")));

                                    merchantCard.setCardColor(cardsCursor.getString(cardsCursor.getColumnIndex("color")));
                                    // Keyed by the stamp row's fkCard, which is the key the
                                    // display loop looks up later, not by the card row's own id.
                                    listCards.put(stampsCursor.getLong(stampsCursor.getColumnIndex("fkCard")), merchantCard);

                                }while(cardsCursor.moveToNext());
                            }finally {
                                cardsCursor.close();
                            }

                            // A stamp card is built only after its card row was found, so every
                            // entry in listStampCards has a matching key in listCards.
                            StampCard stampCard = new StampCard();
                            stampCard.setId(stampsCursor.getLong(stampsCursor.getColumnIndex("stampCardId")));
                            stampCard.setFkCard(stampsCursor.getLong(stampsCursor.getColumnIndex("fkCard")));
                            stampCard.setFkUserMerchant(stampsCursor.getLong(stampsCursor.getColumnIndex("fkUserMerchant")));
                            boolean isCompleted = false;
                            // Only the exact string "true", as the sync stores it, sets the flag;
                            // null or any other value reads as false.
                            if(stampsCursor.getString(stampsCursor.getColumnIndex("completed")) != null && stampsCursor.getString(stampsCursor.getColumnIndex("completed")).equals("true"))
                                isCompleted = true;

                            stampCard.setCompleted(isCompleted);
                            // A deadline stored as 0, the sync's value for none, stays null.
                            if(stampsCursor.getLong(stampsCursor.getColumnIndex("deadline")) != 0)
                                stampCard.setDeadline(new DateTime(stampsCursor.getLong(stampsCursor.getColumnIndex("deadline"))));
                            // A NULL completionTimestamp or lastUpdateTimestamp column reads as 0,
                            // which gives a DateTime at the epoch rather than null.
                            stampCard.setCompletionTimestamp(new DateTime(stampsCursor.getLong(stampsCursor.getColumnIndex("completionTimestamp"))));
                            stampCard.setLastUpdateTimestamp(new DateTime(stampsCursor.getLong(stampsCursor.getColumnIndex("lastUpdateTimestamp"))));
                            stampCard.setStampNumber(stampsCursor.getInt(stampsCursor.getColumnIndex("stampNumber")));
                            stampCard.setUserStamps(stampsCursor.getInt(stampsCursor.getColumnIndex("userStamps")));

                            listStampCards.add(stampCard);

                        }
                        else{
                            // The finally above covers only the branch with rows, so this branch
                            // closes the empty cursor itself.
                            cardsCursor.close();

                            // card data not stored locally yet: fetch it from the server
                            FetchTask fetchCardTask = new FetchTask(this, this.user.getLoginToken());
                            fetchCardTask.execute(new Long[] {stampsCursor.getLong(stampsCursor.getColumnIndex("fkCard"))});
                        }
                    }while(stampsCursor.moveToNext());
                }finally {
                    stampsCursor.close();
                }

                // An empty list here means every stamp row lacked a stored card. That differs from
                // having no stamp rows at all, because only this case also shows the no-data
                // snackbar.
                if(listStampCards.size() > 0){
                    // Sorts by newest lastUpdateTimestamp first, with null timestamps last. For
                    // example, 2000, null and 5000 sort as 5000, 2000, null. On this database path
                    // the timestamps are never null, and a stored NULL read as 0 sorts after any
                    // positive time.
                    Collections.sort(listStampCards, new Comparator<StampCard>() {
                        @Override
                        public int compare(final StampCard object1, final StampCard object2) {
                            if(object1.getLastUpdateTimestamp() == null && object2.getLastUpdateTimestamp() != null)
                                return 1;
                            else if(object1.getLastUpdateTimestamp() != null && object2.getLastUpdateTimestamp() == null)
                                return -1;
                            else if(object1.getLastUpdateTimestamp() == null && object2.getLastUpdateTimestamp() == null)
                                return 0;
                            else if(object1.getLastUpdateTimestamp().getValue() > object2.getLastUpdateTimestamp().getValue())
                                return -1;
                            else if(object1.getLastUpdateTimestamp().getValue() < object2.getLastUpdateTimestamp().getValue())
                                return 1;
                            else
                                return 0;
                        }
                    });

                    List<Card> listAppCards = new ArrayList<>();
                    Iterator<StampCard> iterator = listStampCards.iterator();
                    while(iterator.hasNext()){
                        StampCard stampCard = iterator.next();
                        Card appCard = new Card();
                        // Always found, because a stamp card is listed only after its card was
                        // stored under the same fkCard key.
                        LoyaltyCard merchantCard = listCards.get(stampCard.getFkCard());
                        appCard.cardId = merchantCard.getId();
                        appCard.stampCardId = stampCard.getId();
                        appCard.address = merchantCard.getStreet();
                        appCard.footer = merchantCard.getDescription();


                        // The deadline text is the expired message, the message with the date in
                        // dd/MM/yyyy, or an empty string when the stamp card has no deadline.
                        if(stampCard.getDeadline() != null){
                            Date deadline = new Date(stampCard.getDeadline().getValue());
                            // Both dates go through format and parse in dd/MM/yyyy so the time of
                            // day is dropped and only calendar days in the default time zone are
                            // compared. A deadline of 09:00 today and a current time of 15:00 both
                            // become today's midnight, so the deadline still counts as open. On
                            // ParseException appCard.deadline is left unassigned.
                            SimpleDateFormat parserDeadline = new SimpleDateFormat("dd/MM/yyyy");
                            Date now = new Date();
                            try {
                                Date today = parserDeadline.parse(parserDeadline.format(now));
                                Date deadlineDay = parserDeadline.parse(parserDeadline.format(deadline));
                                if(deadlineDay.before(today))
                                    appCard.deadline = "Il termine per la raccolta precedente è scaduto, iniziane una nuova!";
                                else
                                    appCard.deadline = "Termine per completare la raccolta: " + parserDeadline.format(deadline);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                        }
                        else
                            appCard.deadline = "";

                        appCard.title = merchantCard.getCompany();

                        appCard.image = merchantCard.getPictureUrl();

                        appCard.pointsValue = stampCard.getUserStamps();

                        appCard.pointsMax = stampCard.getStampNumber();

                        // A card without a stored color gets the default "Violet", so the view
                        // always receives a color name.
                        if(merchantCard.getCardColor() != null)
                            appCard.color = merchantCard.getCardColor();
                        else
                            appCard.color = "Violet";

                        appCard.telephone = merchantCard.getPhone();

                        listAppCards.add(appCard);
                    }

                    // The view gets the cards in the comparator's order, newest first.
                    view.showCards(listAppCards);
                }
                else{
                    view.showSnackbar(context.getString(R.string.no_data_available));
                    view.showEmptyState(true);
                }

                // Progress is hidden after either outcome of the list building, and also in the
                // branch below when there are no stamp rows.
                view.hideProgress();

            }
            else{
                // No stamp rows for this user: only the empty state is shown, without the snackbar
                // used when rows exist but none had a card.
                stampsCursor.close();
                view.showEmptyState(true);
                view.hideProgress();

            }

            readableDatabase.close();
        }
    }

    /**
     * Handles the result of the stamp upload. Both 200 and 405 count as done, so pending stamps
     * are marked as sent and the stamps synchronization row is removed. Whatever the result,
     * including null, the points history is requested next.
     */
    @Override
    public void onResult(app.loyalty.model.ResponseStatus responseStatus) {
        if(responseStatus != null && (responseStatus.getResponseCode() == 200 || responseStatus.getResponseCode() == 405)){
            //mark stamps as synchronized and clear their pending synchronization
            UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
            if(user != null) {

                SQLiteDatabase db = dbHelper.getWritableDatabase(user.getSalt());
                ContentValues values = new ContentValues();
                // Rows at toSync 1 are the ones startSync sends. Setting them to 0 keeps the next
                // sync from sending them again.
                values.put("toSync", 0);
                String selection = "toSync = ?";
                db.update(
                        "stamps",
                        values,
                        selection,
                        new String[]{String.valueOf(1)});

                String syncSelection = "email = ? AND tableName = ?";
                // Without this stamps row, startSync no longer enters its stamp branch until a new
                // synchronization row is written.
                db.delete(
                        "synchronization",
                        syncSelection,
                        new String[] { user.getEmail(), "stamps"});
                db.close();
            }
        }

        // The ids and the last update time are read at this moment, after the writes above, and
        // the user id is passed as the task argument.
        FetchPointsHistoryTask fetchPointsHistoryTask = new FetchPointsHistoryTask(this, this.user.getLoginToken(), getStampCardIds(), getLastUpdateTime());
        fetchPointsHistoryTask.execute(new Long[] {this.user.getId()});

    }

    /**
     * Nothing needs to happen when a task starts. Progress is shown by onFetchStarted and
     * scheduleRetry.
     */
    @Override
    public void onStart() {

    }

    /**
     * Clearing loading lets the next startSync run after a cancelled task instead of returning
     * early.
     */
    @Override
    public void onCancel() {
        view.hideProgress();
        loading = false;

    }

    @Override
    public void onUpdateCustomerInfoStarted() {

    }

    /**
     * Hides progress only and leaves loading unchanged, unlike onCancel.
     */
    @Override
    public void onFetchCancelled() {
        view.hideProgress();

    }


    @Override
    public void onSyncStampsCancelled() {

    }

    /**
     * Clears the pending personal_data synchronization only on 200. Any other code, or null,
     * leaves the row, so the next startSync sends the data again. The points history is requested
     * in every case.
     */
    @Override
    public void onResult(ResponseStatus responseStatus) {
        if(responseStatus != null && responseStatus.getResponseCode() == 200){
            //clear pending personal data synchronization
            UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
            if(user != null) {

                SQLiteDatabase db = dbHelper.getWritableDatabase(user.getSalt());
                String selection = "email = ? AND tableName = ?";
                db.delete(
                        "synchronization",
                        selection,
                        new String[] { user.getEmail(), "personal_data"});
                db.close();
            }
        }

        FetchPointsHistoryTask fetchPointsHistoryTask = new FetchPointsHistoryTask(this, this.user.getLoginToken(), getStampCardIds(), getLastUpdateTime());
        fetchPointsHistoryTask.execute(new Long[]{this.user.getId()});

    }

    /**
     * Stores one merchant card returned for a stamp card whose card row was missing, then rebuilds
     * the list from the database. A null response or any code other than 200 only hides progress.
     */
    @Override
    public void onFetched(CardResponse cardResponse) {
        if(cardResponse != null && cardResponse.getResponseCode() == 200) {
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase(this.user.getSalt());
            SQLiteDatabase db = dbHelper.getWritableDatabase(this.user.getSalt());

            AdvertisingCard card = cardResponse.getCard();

            String selection = "cardid = ?";
            String selectionArgs = String.valueOf(card.getId());

            // The result of this lookup decides between update and insert, so each cardid is
            // written to one row.
            Cursor cardsCursor = db.query(
                    "card",   // The table to query
                    null,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    new String[]{selectionArgs},          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null               // The sort order
            );

            ContentValues values = new ContentValues();
            values.put("cardid", card.getId());
            values.put("email", this.user.getEmail());
            values.put("fkUser", card.getFkUser());
            values.put("company", card.getCompany());
            values.put("description", card.getDescription());
            values.put("webUrl", card.getWebUrl());
            values.put("stampNumber", card.getStampNumber());
            values.put("phone", card.getPhone());
            values.put("street", card.getStreet());
            values.put("stampName", card.getStampName());
            // A missing deadline is stored as 0, the value loadCards treats as no deadline.
            values.put("deadline", (card.getDeadline() != null ? card.getDeadline().getValue() : 0));
            values.put("picture", card.getPicture());
            values.put("pictureUrl", card.getPictureUrl());
            values.put("latitude", card.getLatitude());
            values.put("longitude", card.getLongitude());
            values.put("color", card.getCardColor());
            DateTime timestamp = card.getLastModifyAdvertising();
            if(timestamp != null){
                // Stored 10000 ms before the server value, so a server time of 1000000 is saved as
                // 990000. The card list path in onResult stores this value unchanged.
                values.put("lastModifyAdvertisingTimestamp", timestamp.getValue() - 10000);
            }
            timestamp = card.getLastModifyTimestamp();
            // A card without a modify time gets the device's current time.
            if (timestamp == null)
                timestamp = new DateTime(new Date());

            values.put("lastModifyTimestamp", timestamp.getValue());
            String fkBeacon = card.getFkBeacon();
            // fkBeacons is written only when present, so an update for a card with no beacon keeps
            // the stored value.
            if (fkBeacon != null)
                values.put("fkBeacons", fkBeacon);


            if(cardsCursor != null && cardsCursor.getCount() > 0)
                db.update("card", values, selection, new String[]{String.valueOf(card.getId())});
            else
                db.insert("card", null, values);

            cardsCursor.close();

            // The configuration takes its beacon from the card and its ds and trim values from the
            // response itself.
            CardConfiguration cardConf = new CardConfiguration();
            cardConf.setFkBeacon(card.getFkBeacon());
            cardConf.setDataSource(cardResponse.getDs());
            cardConf.setTrimLimit(cardResponse.getTrim());


            // Only a non-empty beacon id gets a stamp_configuration row, keyed by that id. An
            // existing row for the id is updated instead of duplicated.
            if(cardConf.getFkBeacon() != null && !cardConf.getFkBeacon().isEmpty()) {
                //check if exists
                String confSelection = "fkBeacon = ?";
                Cursor confCursor = db.query(
                        "stamp_configuration",   // The table to query
                        null,             // The array of columns to return (pass null to get all)
                        confSelection,              // The columns for the WHERE clause
                        new String[]{card.getFkBeacon()},          // The values for the WHERE clause
                        null,                   // don't group the rows
                        null,                   // don't filter by row groups
                        null               // The sort order
                );


                ContentValues confValues = new ContentValues();
                confValues.put("fkBeacon", cardConf.getFkBeacon());
                confValues.put("ds", cardConf.getDataSource());
                confValues.put("trim", cardConf.getTrimLimit());


                if (confCursor != null && confCursor.getCount() > 0) {
                    db.update("stamp_configuration", confValues, confSelection, new String[]{String.valueOf(cardConf.getFkBeacon())});
                } else {
                    db.insert("stamp_configuration", null, confValues);
                }

                confCursor.close();
            }

            readableDatabase.close();
            db.close();

            // The rebuilt list now includes this card, because loadCards finds it by the cardid
            // that matches the stamp row's fkCard.
            loadCards(true);
        }
        // Runs whether or not the response succeeded.
        view.hideProgress();
    }

    /**
     * Stores the server's card list and stamp cards, then shows them. On 200 it records the sync
     * time and upserts the cards, their configurations and beacons when both the card and
     * configuration maps are present. It then upserts every stamp card and builds the view list
     * from the response or from the database. A 403 logs the user out, and every outcome ends by
     * hiding progress and clearing loading.
     */
    @Override
    public void onResult(CardListResponse cardListResponse, HashMap<Long, Long> oldStampIds) {
        if(cardListResponse != null && cardListResponse.getResponseCode() == 200) {
            SQLiteDatabase db = dbHelper.getWritableDatabase(this.user.getSalt());

            // The device time is stored as this list's sync time before the data is written.
            // getLastUpdateTime returns it for the next history fetch.
            ContentValues lastUpdateValues = new ContentValues();
            lastUpdateValues.put("email", user.getEmail());
            lastUpdateValues.put("tableName", "stamp_card");
            lastUpdateValues.put("lastModifyTimestamp", new Date().getTime());
            String where = "email = ? AND tableName = ?";
            Cursor lastUpdateCursor = db.query(
                    "last_update",   // The table to query
                    null,             // The array of columns to return (pass null to get all)
                    where,              // The columns for the WHERE clause
                    new String[]{user.getEmail(), "stamp_card"},          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null               // The sort order
            );

            if(lastUpdateCursor != null && lastUpdateCursor.getCount() > 0){
                db.update("last_update", lastUpdateValues, where, new String[] {user.getEmail(), "stamp_card"});
            }
            else{
                // Insert runs only when no row matched. CONFLICT_REPLACE would also replace a row
                // that collides on a unique key, if the table declares one.
                db.insertWithOnConflict("last_update", null, lastUpdateValues, SQLiteDatabase.CONFLICT_REPLACE);
            }

            lastUpdateCursor.close();

            String selection;
            String selectionArgs;
            Cursor cursor;
            Iterator<StampCard> iterator;

            List<StampCard> listStamps = cardListResponse.getStampCardList();
            Map<String, LoyaltyCard> mapCards = cardListResponse.getCardList();
            Map<String, CardConfiguration> mapConfs = cardListResponse.getCardConfList();
            // The list is built from the response only when it carries the card of every stamp
            // card; otherwise it is loaded from the database, where the stamp cards are written.
            boolean cardsListed = mapCards != null;

            // Cards are written only when the configuration map is present too. With a card map
            // but no configuration map, nothing is stored for cards, yet cardsListed can still be
            // true and the list is then built from the response.
            if(mapCards != null && mapConfs != null){
                Iterator<String> iteratorCards = mapCards.keySet().iterator();

                Map<Long, LoyaltyCard> cardList = new HashMap<>();
                Map<Long, CardConfiguration> confList = new HashMap<>();

                while (iteratorCards.hasNext()){

                    String key = iteratorCards.next();
                    // The configuration map is keyed by card id, as the card map is. A card
                    // without a configuration gets keyconf null and none is stored for it.
                    String keyconf = null;
                    if(mapConfs.containsKey(key))
                        keyconf = key;

                    LoyaltyCard card = mapCards.get(key);
                    cardList.put(new Long(key), card);

                    selection = "cardid = ?";

                    cursor = db.query(
                            "card",   // The table to query
                            null,             // The array of columns to return (pass null to get all)
                            selection,              // The columns for the WHERE clause
                            new String[]{key},          // The values for the WHERE clause
                            null,                   // don't group the rows
                            null,                   // don't filter by row groups
                            null               // The sort order
                    );

                    ContentValues values = new ContentValues();
                    values.put("cardid", card.getId());
                    values.put("email", this.user.getEmail());
                    values.put("fkUser", card.getFkUser());
                    values.put("company", card.getCompany());
                    values.put("description", card.getDescription());
                    values.put("webUrl", card.getWebUrl());
                    values.put("stampNumber", card.getStampNumber());
                    values.put("phone", card.getPhone());
                    values.put("street", card.getStreet());
                    values.put("stampName", card.getStampName());
                    values.put("deadline", (card.getDeadline() != null ? card.getDeadline().getValue() : 0));
                    values.put("picture", card.getPicture());
                    values.put("pictureUrl", card.getPictureUrl());
                    values.put("latitude", card.getLatitude());
                    values.put("longitude", card.getLongitude());
                    values.put("color", card.getCardColor());
                    DateTime timestamp = card.getLastModifyAdvertising();
                    if(timestamp != null){
                        values.put("lastModifyAdvertisingTimestamp", timestamp.getValue());
                    }
                    timestamp = card.getLastModifyTimestamp();
                    if(timestamp == null)
                        timestamp = new DateTime(new Date());

                    values.put("lastModifyTimestamp", timestamp.getValue());
                    String fkBeacon = card.getFkBeacon();
                    if(fkBeacon != null)
                        values.put("fkBeacons", fkBeacon);

                    // Update or insert by cardid, as in onFetched.
                    if(cursor != null && cursor.getCount() > 0){
                        db.update("card", values, selection, new String[] {String.valueOf(card.getId())});
                    }
                    else{
                        db.insert("card", null, values);
                    }

                    cursor.close();

                    //find configuration
                    if(keyconf != null && mapConfs.get(keyconf) != null && card.getFkBeacon() != null){
                        //save in db if beacon is not null
                        CardConfiguration conf = mapConfs.get(keyconf);
                        if(conf.getFkBeacon() != null && !conf.getFkBeacon().isEmpty()){
                            confList.put(new Long(keyconf), conf);

                            //check if exists
                            String confSelection = "fkBeacon = ?";
                            Cursor confCursor = db.query(
                                    "stamp_configuration",   // The table to query
                                    null,             // The array of columns to return (pass null to get all)
                                    confSelection,              // The columns for the WHERE clause
                                    new String[]{card.getFkBeacon()},          // The values for the WHERE clause
                                    null,                   // don't group the rows
                                    null,                   // don't filter by row groups
                                    null               // The sort order
                            );


                            ContentValues confValues = new ContentValues();
                            confValues.put("fkBeacon", conf.getFkBeacon());
                            confValues.put("ds", conf.getDataSource());
                            confValues.put("trim", conf.getTrimLimit());


                            if (confCursor != null && confCursor.getCount() > 0) {
                                int updatedRows = db.update("stamp_configuration", confValues, confSelection, new String[]{String.valueOf(conf.getFkBeacon())});
                                // Logs the number of updated rows here, and logs the new row id
                                // for an insert, where SQLiteDatabase.insert returns -1 on
                                // failure.
                                AppLog.logInfo(className, "update result " + updatedRows);
                            } else {
                                long rowId = db.insert("stamp_configuration", null, confValues);
                                AppLog.logInfo(className, "update result " + rowId);
                            }

                            confCursor.close();
                        }

                    }

                    //update beacons table
                    String beaconSelection = "cardId = ?";
                    Cursor beaconsCursor = db.query(
                            "beacons",   // The table to query
                            null,             // The array of columns to return (pass null to get all)
                            beaconSelection,              // The columns for the WHERE clause
                            new String[]{String.valueOf(card.getId())},          // The values for the WHERE clause
                            null,                   // don't group the rows
                            null,                   // don't filter by row groups
                            null               // The sort order
                    );

                    values = new ContentValues();
                    values.put("cardId", card.getId());
                    values.put("email", this.user.getEmail());
                    values.put("fkOperator", card.getFkUser());
                    values.put("mac", fkBeacon);

                    if(beaconsCursor != null && beaconsCursor.getCount() > 0) {
                        beaconsCursor.moveToFirst();
                        db.update("beacons", values, beaconSelection, new String[]{String.valueOf(card.getId())});

                    }
                    else{
                        db.insert("beacons", null, values);

                    }

                    beaconsCursor.close();

                }

            }

            if(listStamps != null){
                iterator = listStamps.iterator();
                while (iterator.hasNext()){
                    StampCard stamp = iterator.next();
                    // Stays true only while every stamp card's fkCard is a key in the map. For
                    // cards 3 and 4 with keys {"3"}, it turns false at the second card. A null map
                    // already set it false, and the short-circuit then skips mapCards.
                    cardsListed = cardsListed && mapCards.containsKey(String.valueOf(stamp.getFkCard()));

                    // Removes each returned stamp card id, so afterwards the map holds only the
                    // ids absent from this response.
                    if(oldStampIds.containsKey(stamp.getId())){
                        oldStampIds.remove(stamp.getId());
                    }

                    selection = "stampCardId = ?";
                    selectionArgs = String.valueOf(stamp.getId());

                    cursor = db.query(
                            "stamp_card",   // The table to query
                            null,             // The array of columns to return (pass null to get all)
                            selection,              // The columns for the WHERE clause
                            new String[]{selectionArgs},          // The values for the WHERE clause
                            null,                   // don't group the rows
                            null,                   // don't filter by row groups
                            null               // The sort order
                    );

                    ContentValues values = new ContentValues();
                    values.put("stampCardId", stamp.getId());
                    values.put("email", this.user.getEmail());
                    values.put("fkUserMerchant", stamp.getFkUserMerchant());
                    values.put("fkCard", stamp.getFkCard());
                    values.put("stampNumber", stamp.getStampNumber());
                    values.put("userStamps", stamp.getUserStamps());
                    Boolean completed = stamp.getCompleted();
                    // Stored as the string "true" or "false", which loadCards compares against. A
                    // null completed becomes "false".
                    values.put("completed", (completed != null && completed == true) ? "true" : "false" );
                    values.put("deadline", (stamp.getDeadline() != null ? stamp.getDeadline().getValue() : 0));
                    DateTime timestamp = stamp.getCompletionTimestamp();
                    // Timestamps are written only when present, so an update keeps the stored ones
                    // and an insert leaves these columns at their default.
                    if(timestamp != null){
                        values.put("completionTimestamp", timestamp.getValue());
                    }
                    timestamp = stamp.getLastUpdateTimestamp();
                    if(timestamp != null){
                        values.put("lastUpdateTimestamp", timestamp.getValue());
                    }

                    if(cursor != null && cursor.getCount() > 0) {
                        db.update("stamp_card", values, selection, new String[]{String.valueOf(stamp.getId())});
                    }
                    else{
                        db.insert("stamp_card", null, values);
                    }

                    cursor.close();

                }
            }

            // Closed before any list is built, because loadCards opens its own handle.
            db.close();

            // With the full card map, the view gets the list straight from the response, and
            // loadCards(false) only runs checkDisplayedCards. An empty stamp list with a card map
            // also takes this path and shows an empty list. Otherwise the else branch reads
            // everything back from the database.
            if(listStamps != null && cardsListed) {
                loadCards(false);

                // Same order as in loadCards: newest lastUpdateTimestamp first and nulls last.
                // Here a missing timestamp stays null instead of reading as 0.
                Collections.sort(listStamps, new Comparator<StampCard>() {
                    @Override
                    public int compare(final StampCard object1, final StampCard object2) {
                        if(object1.getLastUpdateTimestamp() == null && object2.getLastUpdateTimestamp() != null)
                            return 1;
                        else if(object1.getLastUpdateTimestamp() != null && object2.getLastUpdateTimestamp() == null)
                            return -1;
                        else if(object1.getLastUpdateTimestamp() == null && object2.getLastUpdateTimestamp() == null)
                            return 0;
                        else if(object1.getLastUpdateTimestamp().getValue() > object2.getLastUpdateTimestamp().getValue())
                            return -1;
                        else if(object1.getLastUpdateTimestamp().getValue() < object2.getLastUpdateTimestamp().getValue())
                            return 1;
                        else
                            return 0;
                    }
                });

                List<Card> listAppCards = new ArrayList<>();
                iterator = listStamps.iterator();
                while(iterator.hasNext()){
                    StampCard stampCard = iterator.next();
                    Card appCard = new Card();
                    // Always present, because cardsListed checked each stamp card's fkCard against
                    // these keys.
                    LoyaltyCard merchantCard = mapCards.get(String.valueOf(stampCard.getFkCard()));
                    appCard.cardId = merchantCard.getId();
                    appCard.stampCardId = stampCard.getId();
                    appCard.address = merchantCard.getStreet();
                    appCard.footer = merchantCard.getDescription();

                    if(stampCard.getDeadline() != null){
                        Date deadline = new Date(stampCard.getDeadline().getValue());
                        // Same day-only deadline check as in loadCards. Both dates pass through
                        // dd/MM/yyyy, so a deadline earlier on the current day still counts as
                        // open.
                        SimpleDateFormat parserDeadline = new SimpleDateFormat("dd/MM/yyyy");
                        Date now = new Date();
                        try {
                            Date today = parserDeadline.parse(parserDeadline.format(now));
                            Date deadlineDay = parserDeadline.parse(parserDeadline.format(deadline));
                            if(deadlineDay.before(today))
                                appCard.deadline = "Il termine per la raccolta precedente è scaduto, iniziane una nuova!";
                            else
                                appCard.deadline = "Termine per completare la raccolta: " + parserDeadline.format(deadline);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                    }
                    else {
                        appCard.deadline = "";
                    }

                    appCard.title = merchantCard.getCompany();

                    appCard.image = merchantCard.getPictureUrl();

                    appCard.pointsValue = stampCard.getUserStamps();

                    appCard.pointsMax = stampCard.getStampNumber();

                    if(merchantCard.getCardColor() != null)
                        appCard.color = merchantCard.getCardColor();
                    else
                        appCard.color = "Violet";

                    appCard.telephone = merchantCard.getPhone();

                    listAppCards.add(appCard);
                }

                view.showCards(listAppCards);
            }
            else{
                //open db
                loadCards(true);

            }
        }
        // A 403 shows the session-expired message, clears the cached user and stored login, and
        // returns to the splash screen.
        if(cardListResponse != null && cardListResponse.getResponseCode() == 403){
            logout();
        }
        // Both run for every response, including null, so a failed history fetch still releases
        // the loading guard.
        view.hideProgress();
        loading = false;
    }

    @Override
    public void onSyncStampsStarted() {

    }


    @Override
    public void onUpdateCustomerInfoCancelled() {

    }

    @Override
    public void onFetchStarted() {
        view.showProgress("Red");

    }

    /**
     * Shows progress and, after 1000 ms, reloads from the database when offline or starts a full
     * sync when online. new Handler() binds to the calling thread's Looper, so this must be called
     * from a thread that has one, such as the main thread.
     */
    public void scheduleRetry(){
        view.showProgress("Red");
        final long delay = 1000;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!isNetworkAvailable(context))
                    loadCards(true);
                else
                    startSync();
            }
        }, delay);
    }

    /**
     * Ends the session. The rows in login and advertising_badge, the launcher badge count and the
     * app's notifications are cleared only when a user is cached. Clearing the cache, the Facebook
     * logout and opening the splash screen always run.
     */
    public void logout(){
        Toast.makeText(context, context.getText(R.string.session_expired), Toast.LENGTH_LONG).show();

        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        if(user != null) {

            SQLiteDatabase db = dbHelper.getWritableDatabase(user.getSalt());
            String selection = "email = ?";
            String selectionArgs[] = { user.getEmail() };
            db.delete("login", selection, selectionArgs);

            db.delete("advertising_badge", selection, selectionArgs);

            ShortcutBadger.applyCount(context, 0);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            db.close();
        }

        // The whole cache is cleared, not only the user, so a later startSync that passes its
        // guards finds no user and opens the splash screen.
        AppStore.getInstance().getCache().clear();

        LoginManager.getInstance().logOut();

        // The context is cast to Activity here, which is another reason the presenter must be
        // built with an Activity.
        ActivityNavigator.openSplash((Activity)context, true);

    }

    public void checkDisplayedCards(){
        if(this.user != null){
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase(this.user.getSalt());

            // Matches this user's cards that have an advertising timestamp and whose displayed
            // column is not the string "displayed". A NULL displayed fails the <> test in SQL, so
            // those rows are not matched either.
            String selection = "email = ? AND lastModifyAdvertisingTimestamp IS NOT NULL AND displayed <> ?";

            Cursor cardsCursor = readableDatabase.query(
                    "card",   // The table to query
                    null,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    new String[]{this.user.getEmail(), "displayed"},          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null               // The sort order
            );

            if(cardsCursor != null && cardsCursor.getCount() > 0){
                cardsCursor.getCount();
            }

            cardsCursor.close();

            readableDatabase.close();

        }

    }

    /**
     * Does nothing but hide progress when offline or while a sync is running. Otherwise it sets
     * loading, and each synchronization row of this user starts the matching upload, or the
     * history fetch when nothing is pending. With no cached user, it opens the splash screen.
     */
    public void startSync(){
        if (!isNetworkAvailable(context) || loading) {
            view.hideProgress();
        }
        else {
            loading = true;
            UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
            if(user != null) {
                SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase(user.getSalt());

                String where = "email = ?";
                // Each row names a table with pending changes. A stamps row and a personal_data
                // row each start their own task, so two uploads can run at once. Rows naming other
                // tables are passed over.
                Cursor syncCursor = readableDatabase.query("synchronization", null, where, new String[] { user.getEmail() }, null, null, null);

                if(syncCursor != null && syncCursor.getCount() > 0){
                    syncCursor.moveToFirst();

                    try {
                        do {
                            if(syncCursor.getString(syncCursor.getColumnIndex("tableName")).equals("stamps")){
                                // Define 'where' part of query.
                                String selection = "toSync = ?";

                                // Only stamps still marked toSync = 1 are sent;
                                // onResult(ResponseStatus) of the stamp upload resets them to 0.
                                Cursor stampsCursor = readableDatabase.query("stamps", null, selection, new String[] {String.valueOf(1)}, null, null, null);

                                // Each pending stamp becomes a transaction with its card, the
                                // current user and its beacon, and all of them go to the server in
                                // one FetchConfigurationListTask call.
                                if(stampsCursor != null && stampsCursor.getCount() > 0){
                                    stampsCursor.moveToFirst();
                                    List<StampTransaction> listTransactions = new ArrayList<>();
                                    do {
                                        StampTransaction transaction = new StampTransaction();
                                        transaction.setFkCard(stampsCursor.getLong(stampsCursor.getColumnIndex("fkCard")));
                                        transaction.setFkUserCustomer(user.getId());
                                        transaction.setFkBeacon(stampsCursor.getString(stampsCursor.getColumnIndex("fkBeacon")));

                                        listTransactions.add(transaction);

                                    }while(stampsCursor.moveToNext());
                                    if(listTransactions.size() > 0){
                                        FetchConfigurationListTask fetchConfigurationListTask = new FetchConfigurationListTask(this, user.getLoginToken(), listTransactions);
                                        fetchConfigurationListTask.execute(new Long[]{user.getId()});
                                    }
                                    else{
                                        FetchPointsHistoryTask fetchPointsHistoryTask = new FetchPointsHistoryTask(this, user.getLoginToken(), getStampCardIds(), getLastUpdateTime());
                                        fetchPointsHistoryTask.execute(new Long[]{user.getId()});
                                    }
                                }
                                else{
                                    // A stamps row with no stamp left at toSync 1 goes straight to
                                    // the history fetch.
                                    FetchPointsHistoryTask fetchPointsHistoryTask = new FetchPointsHistoryTask(this, user.getLoginToken(), getStampCardIds(), getLastUpdateTime());
                                    fetchPointsHistoryTask.execute(new Long[]{user.getId()});

                                }

                                stampsCursor.close();

                            }
                            else if(syncCursor.getString(syncCursor.getColumnIndex("tableName")).equals("personal_data")){
                                // Define 'where' part of query.
                                String selection = "email = ?";

                                // Only the first personal_data row of this user is read and sent.
                                Cursor dataCursor = readableDatabase.query("personal_data", null, selection, new String[] {user.getEmail()}, null, null, null);

                                if(dataCursor != null && dataCursor.getCount() > 0){
                                    dataCursor.moveToFirst();
                                    UserInfo userInfo = new UserInfo();
                                    userInfo.setFkUser(user.getId());

                                    // Null columns are skipped, so the matching UserInfo setters
                                    // are never called for them.
                                    String name = dataCursor.getString(dataCursor.getColumnIndex("name"));
                                    if(name != null)
                                        userInfo.setName(name);
                                    String surname = dataCursor.getString(dataCursor.getColumnIndex("surname"));
                                    if(surname != null)
                                        userInfo.setSurname(surname);
                                    String age = dataCursor.getString(dataCursor.getColumnIndex("age"));
                                    if(age != null)
                                        userInfo.setAge(age);
                                    String cap = dataCursor.getString(dataCursor.getColumnIndex("cap"));
                                    if(cap != null)
                                        userInfo.setCap(cap);
                                    String city = dataCursor.getString(dataCursor.getColumnIndex("town"));
                                    if(city != null)
                                        userInfo.setTown(city);
                                    String gender = dataCursor.getString(dataCursor.getColumnIndex("gender"));
                                    if(gender != null)
                                        userInfo.setGender(gender);
                                    String picture = dataCursor.getString(dataCursor.getColumnIndex("picture"));
                                    if(picture != null)
                                        userInfo.setPicture(picture);
                                    String phone = dataCursor.getString(dataCursor.getColumnIndex("phone"));
                                    if(phone != null)
                                        userInfo.setPhone(phone);

                                    // InsertUserTask2 receives the user's email and login token
                                    // along with the single UserInfo.
                                    InsertUserTask2 insertUserTask = new InsertUserTask2(this, user.getEmail(), user.getLoginToken());
                                    insertUserTask.execute(new UserInfo[] {userInfo});
                                }
                                else{
                                    FetchPointsHistoryTask fetchPointsHistoryTask = new FetchPointsHistoryTask(this, user.getLoginToken(), getStampCardIds(), getLastUpdateTime());
                                    fetchPointsHistoryTask.execute(new Long[]{user.getId()});

                                }

                                dataCursor.close();
                            }
                        }while(syncCursor.moveToNext());
                    }
                    finally {
                        // The finally closes the cursor and the database even when a column lookup
                        // throws partway through the rows.
                        syncCursor.close();
                        readableDatabase.close();
                    }
                }
                else{
                    syncCursor.close();
                    readableDatabase.close();

                    // No pending synchronization, so the history fetch runs directly.
                    // getStampCardIds and getLastUpdateTime open and close their own handles after
                    // the ones above are closed.
                    FetchPointsHistoryTask fetchPointsHistoryTask = new FetchPointsHistoryTask(this, user.getLoginToken(), getStampCardIds(), getLastUpdateTime());
                    fetchPointsHistoryTask.execute(new Long[]{user.getId()});

                }
            }
            else{
                // With no user in the cache the sync cannot run, so the splash screen opens.
                ActivityNavigator.openSplash((Activity)context, true);
            }

        }
    }

}
