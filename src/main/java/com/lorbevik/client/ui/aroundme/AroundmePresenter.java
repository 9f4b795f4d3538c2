/*
 * Loads the loyalty cards near the device page by page through ConfigurationUpdateTask. It copies
 * each successful response into the encrypted local database and gives the view a list of nearby
 * places sorted by distance. loadNearby remembers the location and starts the first request after
 * one second, and loadNextPage asks for the next page when the list is scrolled to its end. Both
 * send the stored last update time, the current page and a page size of 15. The task callbacks
 * clear loadTask and the loading flag, which together keep a second request from starting while
 * one is pending.
 */
package com.lorbevik.client.ui.aroundme;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.api.model.UserProfile;
import app.loyalty.model.LoyaltyCard;
import app.loyalty.model.CardConfiguration;
import app.loyalty.model.CardPlace;
import app.loyalty.model.CardsResponse;

import com.facebook.login.LoginManager;
import com.google.api.client.util.DateTime;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.auth.ConfigurationUpdateTask;
import com.lorbevik.client.data.model.CardDetails;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.sqlcipher.database.SQLiteDatabase;

public class AroundmePresenter extends BasePresenter implements ConfigurationUpdateTask.ConfigurationUpdateListener {

    /**
     * This is the same object as context, cast at construction, so the Context passed in must
     * implement AroundmeView or the constructor throws ClassCastException.
     */
    private AroundmeView view;
    /**
     * Read from the app cache once at construction; the success callback and handleSessionExpired
     * read the cache again instead of using this copy.
     */
    private UserProfile user;
    /**
     * Created only when a user was cached at construction, and stays null otherwise.
     */
    private StampDbHelper dbHelper;
    private Context context;

    /**
     * One-based page number sent with each request; it is increased only after a response with
     * code 200.
     */
    private int page = 1;
    /**
     * Set when a request is about to start and cleared by every callback path and by the early
     * exits that start no task.
     */
    private boolean loading = false;
    /**
     * Set once a 205 response says no pages are left; after that loadNextPage never starts a
     * request, and nothing shown here resets it.
     */
    private boolean noMoreData = false;

    /**
     * Stored by loadNearby and used both for later page requests and for sorting results by
     * distance.
     */
    private Location lastLocation;
    /**
     * Non-null only while a request is in flight; both callbacks reset it to null.
     */
    private ConfigurationUpdateTask loadTask;

    public AroundmePresenter(Context context) {
        this.context = context;
        this.view = (AroundmeView) context;
        this.user = (UserProfile) AppStore.getInstance().getCache().get("user");

        if (user != null)
            this.dbHelper = new StampDbHelper(context);
    }

    /**
     * Called while the list scrolls; it asks for the next page only when the last item is on
     * screen and no request is running.
     */
    public void loadNextPage(LinearLayoutManager layoutManager) {

        if (loadTask != null)
            return;

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (!loading && !noMoreData) {
            // End-of-list test, for example 5 children visible from position 10 in a list of 15
            // gives 15 >= 15, so the next page is requested.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                // findFirstVisibleItemPosition returns -1 when no item is laid out, so an empty
                // list never triggers paging.
                if (firstVisibleItemPosition >= 0) {

                    loading = true;
                    view.showProgress("Light-blue");

                    // Without a location from loadNearby there is nothing to query, so the flag
                    // and spinner are reset at once.
                    if (lastLocation != null) {

                        loadTask = new ConfigurationUpdateTask(this, user.getLoginToken(),
                                lastLocation.getLatitude(), lastLocation.getLongitude(), getLastUpdateTime(), page, 15);

                        loadTask.execute(user.getId());

                    } else {
                        loading = false;
                        view.hideProgress();
                    }
                }
            }
        }
    }

    /**
     * Returns the time of the user's last card sync from the last_update table, or null when no
     * row exists for this email and the "card" table name.
     */
    private DateTime getLastUpdateTime() {
        DateTime lastUpdateTime = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase(user.getSalt());

        Cursor cursor = db.query(
                "last_update",  // The table to query
                null,           // The array of columns to return (pass null to get all)
                "email = ? AND tableName = ?",  // The columns for the WHERE clause
                new String[]{user.getEmail(), "card"}, // The values for the WHERE clause
                null,           // don't group the rows
                null,           // don't filter by row groups
                null            // The sort order
        );

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                // When several rows match, the loop keeps overwriting, so the value from the last
                // row read wins.
                do {
                    lastUpdateTime = new DateTime(cursor.getLong(cursor.getColumnIndex("lastModifyTimestamp")));
                }while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
            lastUpdateTime = null;
        }

        // The database is opened and closed on each call, so callers hold no open handle
        // afterwards.
        db.close();

        return lastUpdateTime;
    }

    /**
     * Sorts the given list in place by straight-line distance from the point and returns that same
     * list; for example, a card 200 m away comes before one 1.5 km away.
     */
    public List<CardDetails> sortByDistance(List<CardDetails> cardList, final double latitude, final double longitude) {

        Collections.sort(cardList, new Comparator<CardDetails>() {
            public int compare(CardDetails a, CardDetails b) {
                // distanceBetween writes the distance in metres to index 0 and bearings to the
                // later slots, so only index 0 is compared.
                float[] results1 = new float[3];
                Location.distanceBetween(latitude, longitude, a.lat, a.lng, results1);
                Float dist1 = results1[0];

                float[] results2 = new float[3];
                Location.distanceBetween(latitude, longitude, b.lat, b.lng, results2);
                Float dist2 = results2[0];

                return dist1.compareTo(dist2);
            }
        });


        return cardList;
    }

    @Override
    public void onConfigurationUpdateStarted() {
        view.showProgress("Light-blue");
    }

    @Override
    public void onConfigurationUpdated(CardsResponse result) {

        // Cleared first so that any later path, including the session-expired one, does not leave
        // a task that blocks new loads.
        this.loadTask = null;

        // A 200 response is the only one that writes to the database and shows cards; the other
        // branches below handle 404, 205 and everything else.
        if (result != null && result.getResponseCode()==200l) {

            UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
            if (user != null) {

                SQLiteDatabase readableDb = dbHelper.getReadableDatabase(user.getSalt());
                SQLiteDatabase writableDb = dbHelper.getWritableDatabase(user.getSalt());

                // Records the current wall-clock time in milliseconds as the user's last card
                // sync; getLastUpdateTime sends it with the next request.
                ContentValues values = new ContentValues();
                values.put("email", user.getEmail());
                values.put("tableName", "card");
                values.put("lastModifyTimestamp", new Date().getTime());

                Cursor c = readableDb.query(
                        "last_update", // tablename
                        null,  // The array of columns to return (pass null to get all)
                        "email = ? AND tableName = ?", // The columns for the WHERE clause
                        new String[]{user.getEmail(), "card"},  // The values for the WHERE clause
                        null,  // don't group the rows
                        null,  // don't filter by row groups
                        null // The sort order
                );

                // Update-or-insert by hand: an existing row for this email and table is updated,
                // otherwise a new row is inserted.
                if (c != null && c.getCount() > 0) {
                    writableDb.update(
                            "last_update",
                            values,
                            "email = ? AND tableName = ?",
                            new String[]{user.getEmail(), "card"});
                } else {
                    writableDb.insertWithOnConflict(
                            "last_update",
                            null,
                            values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }

                c.close();

                List<LoyaltyCard> remoteCards = result.getCards();
                List<CardConfiguration> remoteConfigurations = result.getCardsConfiguration();
                // Maps card id to a state string; each card marked "delete" has its local row
                // removed before the new cards are written.
                Map<String,String> cardstate = result.getCardsRule();

                if (cardstate != null) {
                    for (String item: cardstate.keySet()) {
                        if (cardstate.get(item).equals("delete")) {

                            writableDb.delete("card", "cardid = ?",
                                    new String[]{item});
                        }
                    }
                }

                if (remoteCards != null) {

                    // The index i is also used to read remoteConfigurations, so the i-th
                    // configuration is paired with the i-th card by position.
                    for (int i=0; i<remoteCards.size(); i++) {

                        LoyaltyCard remoteCard = remoteCards.get(i);

                        Cursor cursor = readableDb.query(
                                "card", // tablename
                                null,  // The array of columns to return (pass null to get all)
                                "cardid = ?", // The columns for the WHERE clause
                                new String[] {String.valueOf(remoteCard.getId())},  // The values for the WHERE clause
                                null,  // don't group the rows
                                null,  // don't filter by row groups
                                null // The sort order
                        );

                        ContentValues rowValues = new ContentValues();

                        rowValues.put("cardid", remoteCard.getId());
                        rowValues.put("email", user.getEmail());
                        rowValues.put("fkUser", remoteCard.getFkUser());
                        rowValues.put("company", remoteCard.getCompany());
                        rowValues.put("description", remoteCard.getDescription());
                        rowValues.put("webUrl", remoteCard.getWebUrl());
                        rowValues.put("stampNumber", remoteCard.getStampNumber());
                        rowValues.put("phone", remoteCard.getPhone());
                        rowValues.put("street", remoteCard.getStreet());
                        rowValues.put("stampName", remoteCard.getStampName());
                        // A card with no deadline is stored as 0.
                        long deadlineTime  = remoteCard.getDeadline()!=null ? remoteCard.getDeadline().getValue() : 0;
                        rowValues.put("deadline", deadlineTime);
                        rowValues.put("picture", remoteCard.getPicture());
                        rowValues.put("pictureUrl", remoteCard.getPictureUrl());
                        rowValues.put("latitude", remoteCard.getLatitude());
                        rowValues.put("longitude", remoteCard.getLongitude());
                        rowValues.put("color", remoteCard.getCardColor());

                        DateTime time = remoteCard.getLastModifyTimestamp();
                        // When the server sends no modification time, the card is stamped with the
                        // current time.
                        if (time == null) {
                            time = new DateTime(new Date());
                        }
                        rowValues.put("lastModifyTimestamp", time.getValue());

                        String fkbeacon = remoteCard.getFkBeacon();
                        // fkBeacons is put only when present, so updating an existing row keeps
                        // its old beacon value.
                        if (fkbeacon != null) {
                            rowValues.put("fkBeacons", fkbeacon);
                        }

                        // Upsert on cardid, as for last_update: update when a row exists,
                        // otherwise insert.
                        if (cursor != null && cursor.getCount() > 0) {
                            writableDb.update("card",
                                    rowValues,
                                    "cardid = ?",
                                    new String[]{String.valueOf(remoteCard.getId())});
                        } else {
                            writableDb.insert("card", null, rowValues);
                        }

                        if (cursor != null)
                            cursor.close();

                        // Looks up the configuration row by the configuration's beacon key when a
                        // configuration exists for this position, and by the card's beacon key
                        // otherwise.
                        Cursor configCursor = readableDb.query(
                                "stamp_configuration", // tablename
                                null,  // The array of columns to return (pass null to get all)
                                "fkBeacon = ?", // The columns for the WHERE clause
                                new String[] {String.valueOf(remoteConfigurations != null && remoteConfigurations.get(i) != null ? remoteConfigurations.get(i).getFkBeacon() : remoteCard.getFkBeacon())},  // The values for the WHERE clause
                                null,  // don't group the rows
                                null,  // don't filter by row groups
                                null // The sort order
                        );

                        if (remoteConfigurations != null && remoteConfigurations.get(i) != null) {

                            CardConfiguration remoteConfiguration = remoteConfigurations.get(i);

                            // Configurations with a null or empty beacon key are not written,
                            // because fkBeacon is the key used to find the row again.
                            if (remoteConfiguration.getFkBeacon() != null && !remoteConfiguration.getFkBeacon().isEmpty()) {

                                rowValues = new ContentValues();
                                rowValues.put("fkBeacon", remoteConfiguration.getFkBeacon());
                                rowValues.put("ds", remoteConfiguration.getDataSource());

                                rowValues.put("trim", remoteConfiguration.getTrimLimit());

                                // Upsert keyed on fkBeacon, so cards that share a beacon share a
                                // single configuration row.
                                if (configCursor != null && configCursor.getCount() > 0) {
                                    writableDb.update("stamp_configuration",
                                            rowValues,
                                            "fkBeacon = ?",
                                            new String[]{String.valueOf(remoteConfiguration.getFkBeacon())});
                                } else {
                                    writableDb.insert("stamp_configuration", null, rowValues);
                                }
                            }
                        }

                        if (configCursor != null)
                            configCursor.close();
                    }

                    // Builds the display list from places, not cards, so one card with several
                    // places appears once per place.
                    List<CardPlace> remotePlaces = result.getCardsPlaces();
                    List<CardDetails> nearbyCardList = new ArrayList<>();

                    if (remotePlaces != null) {

                        for (int j=0; j<remotePlaces.size(); j++) {

                            // Any exception while converting a place drops only that place, and
                            // the rest of the page is still shown.
                            try {
                                CardPlace place = remotePlaces.get(j);

                                LoyaltyCard card = null;
                                // Finds the card whose id matches the place's fkCard; places that
                                // point to a card missing from this response are skipped below.
                                for (LoyaltyCard candidate : remoteCards) {
                                    if (candidate.getId().longValue() == place.getFkCard().longValue()) {
                                        card = candidate;
                                        break;
                                    }
                                }

                                if (card == null)
                                    continue;

                                double placeLatitude = place.getLatitude();
                                double placeLongitude = place.getLongitude();

                                CardDetails cardDetails = new CardDetails();
                                cardDetails.id = place.getFkCard();
                                cardDetails.title = card.getCompany();
                                cardDetails.lat = place.getLatitude();
                                cardDetails.lng = place.getLongitude();
                                // A card without a colour name shows as "Violet".
                                if (card.getCardColor() != null)
                                    cardDetails.color = card.getCardColor();
                                else
                                    cardDetails.color = "Violet";
                                cardDetails.address = place.getStreet();
                                cardDetails.telephone = place.getPhone();
                                cardDetails.image = card.getPictureUrl();
                                cardDetails.points = card.getStampNumber();
                                cardDetails.description = card.getDescription();
                                nearbyCardList.add(cardDetails);

                            } catch (Exception ex) {
                                // places that cannot be converted are skipped
                            }
                        }
                    }

                    // The page number advances only after the database writes are done, so the
                    // next scroll asks for the following page.
                    page++;

                    // The sort works in place, so nearbyCardList is reordered without using the
                    // return value.
                    if (lastLocation != null)
                        sortByDistance(nearbyCardList, lastLocation.getLatitude(), lastLocation.getLongitude());

                    // Passes only this page's places; how they are merged with earlier pages is up
                    // to the view.
                    view.showCards(nearbyCardList);
                    view.hideProgress();

                } else {

                    // A 200 response with no card list still advances the page and shows an empty
                    // list.
                    List<CardDetails> nearbyCardList = new ArrayList<>();
                    view.showCards(nearbyCardList);
                    view.hideProgress();
                    page++;
                }

                // Both handles are closed only on this branch, after every write for the response
                // is done.
                readableDb.close();
                writableDb.close();

            } else {
                // A successful response with no cached user is handled as an expired session.
                handleSessionExpired();
            }
        } else if (result != null && result.getResponseCode() == 404l) {
            view.hideProgress();
            handleSessionExpired();
        } else if (result != null && result.getResponseCode() == 205l) {
            noMoreData = true;
            view.hideProgress();
        } else {
            view.showEmptyState();
            view.hideProgress();
        }

        // Reached on every branch, so a finished request always lets the next one start.
        loading = false;
    }

    @Override
    public void onConfigurationUpdateCancelled() {

        // A cancelled task frees the slot the same way a finished one does, but shows nothing new.
        this.loadTask = null;

        loading = false;
        view.hideProgress();
    }

    /**
     * Does nothing while a request is pending; otherwise it stores the location and starts loading
     * the current page after a one-second delay.
     */
    public void loadNearby(final Location location) {
        if (loadTask == null && !loading) {
            if (isNetworkAvailable(context)) {

                this.lastLocation = location;
                loading = true;

                view.showProgress("Light-blue");

                // new Handler() binds to the calling thread's Looper, so this must be called from
                // a thread that has one, normally the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // A latitude or longitude of exactly 0 is treated as no fix, the same as a
                        // null location.
                        if (user != null && location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                            loadTask = new ConfigurationUpdateTask(AroundmePresenter.this, user.getLoginToken(),
                                    location.getLatitude(), location.getLongitude(), getLastUpdateTime(), page, 15);

                            loadTask.execute(user.getId());

                        } else {
                            if (user == null) {
                                // With no logged-in user the screen is left for the splash screen,
                                // and loading stays set.
                                ActivityNavigator.openSplash((Activity) context, true);
                            } else {
                                // The flag is reset here because no task will run to clear it.
                                loading = false;
                                view.hideProgress();
                                view.showSnackbar(context.getString(R.string.no_geolocalization_available));
                                view.showEmptyState();
                            }
                        }

                    }
                }, 1000);

            } else {
                // With no network the loading flag was never set, so only the spinner needs
                // hiding.
                view.hideProgress();
                view.showSnackbar(context.getString(R.string.general_connecterror_label));
                view.showEmptyState();
            }
        }
    }

    /**
     * Logs the user out. It removes the user's login and advertising badge rows, clears the
     * launcher badge and all notifications, empties the cache, signs out of Facebook and opens the
     * splash screen.
     */
    public void handleSessionExpired() {

        Toast.makeText(context, context.getText(R.string.session_expired), Toast.LENGTH_LONG).show();

        // The user is read from the cache before the cache is cleared below, because the deletes
        // need its email and salt.
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        if (user != null) {

            SQLiteDatabase db = dbHelper.getWritableDatabase(user.getSalt());

            db.delete("login", "email = ?",
                    new String[]{user.getEmail()});

            db.delete("advertising_badge", "email = ?",
                    new String[] {user.getEmail()});

            // Resets the launcher icon badge to 0 and removes every notification this app has
            // posted.
            ShortcutBadger.applyCount(context, 0);
            NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();

            db.close();
        }

        // Cleared even when no user was cached, so the splash screen always starts with an empty
        // cache.
        AppStore.getInstance().getCache().clear();

        LoginManager.getInstance().logOut();

        ActivityNavigator.openSplash((Activity)context, true);
    }
}
