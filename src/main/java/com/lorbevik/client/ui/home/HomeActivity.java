/*
 * Runs the home screen. It greets the session user and shows their points and awards, and it links
 * to the other sections. Each resume starts a statistics task and a permission task for the cached
 * profile and registers a broadcast receiver. It also checks the encrypted advertising_badge table
 * to show or hide the new-message marker. The profile held in user is read once in onCreate and
 * then shared by onResume, PushReceiver and the consent dialogs; if it is missing on resume, the
 * session is logged out. The navigating flag lets only one transition start until the next
 * onResume. A privacy permission that was never recorded triggers a two-step consent dialog.
 */
package com.lorbevik.client.ui.home;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import app.user.model.ResponseStatus;
import app.user.model.UserRecord;
import app.stamp.backend.api.statistics.model.ApiResponse;
import app.api.model.UserProfile;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.login.LoginManager;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.auth.CustomerStatisticsTask;
import com.lorbevik.client.auth.PermissionTask;
import com.lorbevik.client.auth.SetUserPermissionTask;
import com.lorbevik.client.data.model.StampProgress;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.session.UserSession;
import com.lorbevik.client.ui.aroundme.AroundmeActivity;
import com.lorbevik.client.ui.base.BaseActivity;
import com.lorbevik.client.ui.card.CardActivity;
import com.lorbevik.client.ui.promo.PromoActivity;
import com.lorbevik.client.utils.AppUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Receives the results of the statistics task, the permission task and the permission-saving task
 * through the three listener interfaces.
 */
public class HomeActivity extends BaseActivity implements CustomerStatisticsTask.Listener, PermissionTask.PermissionListener, SetUserPermissionTask.Listener {

    private static final String TAG = HomeActivity.class.getName();

    @BindView(R.id.nameText)
    TextView nameText;
    @BindView(R.id.pointsText)
    TextView pointsText;
    @BindView(R.id.awardsText)
    TextView awardsText;
    @BindView(R.id.newmessage)
    TextView newmessage;



    /**
     * Created in onCreate, so it is always set before onResume, logout or PushReceiver open the
     * database.
     */
    private StampDbHelper dbHelper;
    /**
     * Profile cached under the key "user" at creation time; later changes to the cache are not
     * seen here.
     */
    private UserProfile user;
    /**
     * A fresh receiver is made on every resume and unregistered on pause.
     */
    private PushReceiver receiver;

    /**
     * Set when a screen transition starts and cleared in onResume, so double taps launch only one
     * activity.
     */
    private boolean navigating;

    public static Intent createIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }


    /**
     * The start and cancel callbacks are empty; the screen only reacts to onPointsLoaded and
     * onPermissionSet.
     */
    @Override
    public void onStatisticsStarted() {

    }

    @Override
    public void onStatisticsCancelled() {

    }

    @Override
    public void onPermissionStarted() {

    }

    @Override
    public void onUserPermissionStarted() {

    }

    @Override
    public void onCancel() {
    }

    /**
     * Accepts only a non-null response with code 200; otherwise the labels keep the values set in
     * onCreate. Points are stored into the session user's limit and awards into count, and the
     * user is saved. The next onCreate then shows the same figures before any network reply.
     */
    @Override
    public void onPointsLoaded(ApiResponse stats) {
        if (stats != null && stats.getResponseCode() == 200) {
            pointsText.setText(stats.getPoints()+"");
            awardsText.setText(stats.getAwards()+"");
            UserSession.getInstance().user.limit = stats.getPoints();
            UserSession.getInstance().user.count = stats.getAwards();
            UserSession.getInstance().saveUser(UserSession.getInstance().user);

        }
    }

    /**
     * The tapped view's transition name pairs it with the shared element of the target screen;
     * PromoActivity sets up such a ChangeBounds enter transition.
     */
    @OnClick
    public void onAroundmeButton(View view) {
        Log.d(TAG, "press " + System.currentTimeMillis());
        // Any later taps are ignored until onResume resets the flag after returning here.
        if (!navigating) {
            navigating = true;
            Intent intent = new Intent(this, AroundmeActivity.class);
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(this, view, ViewCompat.getTransitionName(view));
            startActivity(intent, options.toBundle());
        }
    }

    @OnClick
    public void onCardsButton(View view) {
        if (!navigating) {
            navigating = true;
            Intent intent = new Intent(this, CardActivity.class);
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(this, view, ViewCompat.getTransitionName(view));
            startActivity(intent, options.toBundle());
        }
    }

    /**
     * Fills the greeting and counters from the saved session user, so the screen shows the last
     * known values before the statistics task replies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        if (UserSession.getInstance().hasUser()) {
            StampProgress progress = UserSession.getInstance().getUser();

            String userName = progress.name;
            // isValidEmail is relied on to guarantee an '@', so indexOf cannot return -1 here; for
            // example "ab@cd" is shown as "ab".
            if (AppUtils.isValidEmail(userName)) {
                userName = userName.substring(0, userName.indexOf("@"));
            } else if (userName.startsWith("+39")) {
                userName = userName.substring(3);
            }
            nameText.setText(getString(R.string.home_hello_label) + "\n" + userName);
            pointsText.setText(String.valueOf(progress.limit));
            awardsText.setText(String.valueOf(progress.count));
        }

        // The helper must exist before onResume queries the database.
        dbHelper = new StampDbHelper(this);

        // A null value here makes the next onResume call logout.
        user = (UserProfile) AppStore.getInstance().getCache().get("user");
    }

    /**
     * The receiver may not be registered, for example when onResume skipped registration because
     * the activity was finishing. The IllegalArgumentException that unregisterReceiver then throws
     * is swallowed.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException exception) {
            }
        }

    }

    @OnClick
    public void onProfileButton(View view) {
        Log.d("ACTION", "Profile tapped");
        ActivityNavigator.openPersonalData(this, false);
    }

    @OnClick
    public void onPromotionsButton(View view) {

        if (!navigating) {
            navigating = true;
            Intent intent = new Intent(this, PromoActivity.class);
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(this, view, ViewCompat.getTransitionName(view));
            startActivity(intent, options.toBundle());
        }
    }

    /**
     * The order of steps matters. The receiver is registered first, the navigation guard is
     * cleared, and the greeting is refreshed. Only then are the tasks started and the badge table
     * checked.
     */
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorbevik.client.notification.onPushReceived");
        receiver = new PushReceiver();
        // Skips registering while finishing; onPause then relies on the swallowed exception.
        if (!this.isFinishing()) {
            registerReceiver(receiver, filter);
        }

        navigating = false;

        StampProgress progress = UserSession.getInstance().getUser();
        // As in onCreate, without a session user the greeting keeps its text.
        if (progress != null) {
            String userName = progress.name;
            if (AppUtils.isValidEmail(userName)) {
                userName = userName.substring(0, userName.indexOf("@"));
            } else if (userName.startsWith("+39")) {
                userName = userName.substring(3);
            }
            nameText.setText(getString(R.string.home_hello_label) + "\n" + userName);
        }

        if (user != null) {
            // THREAD_POOL_EXECUTOR lets the statistics and permission tasks run concurrently
            // instead of one after the other.
            new CustomerStatisticsTask(this, user.getLoginToken(), user.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new PermissionTask(this, user.getLoginToken(), user.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The profile's salt is the SQLCipher passphrase; the database is opened and closed
            // within this block.
            SQLiteDatabase db = dbHelper.getWritableDatabase(user.getSalt());

            String selection = "email = ?";
            String[] selectionArgs = {user.getEmail()};
            Cursor cursor = db.query("advertising_badge", null, selection,
                    selectionArgs, null, null, null);
            // One or more badge rows for the email show the marker. With none, it is made
            // INVISIBLE, which keeps its layout space.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                newmessage.setVisibility(View.VISIBLE);
            } else {
                newmessage.setVisibility(View.INVISIBLE);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        } else {
            // Without a cached profile, the session is torn down and the splash screen opened.
            logout();
        }

    }

    @OnClick
    public void onSettingButton(View view) {
        Log.d("ACTION", "Settings tapped");
        ActivityNavigator.openSettings(this, false);
    }

    /**
     * Removes the user's login and badge rows, then resets the launcher badge to 0 and cancels all
     * notifications. After that it clears the app cache, logs out of Facebook login and opens the
     * splash screen. It reads the profile from the cache again, not from the field.
     */
    public void logout() {
        // clear db
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        if (user != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase(user.getSalt());
            String selection = "email = ?";
            String[] selectionArgs = {user.getEmail()};
            db.delete("login", selection, selectionArgs);
            db.delete("advertising_badge", "email = ?", new String[]{user.getEmail()});
            ShortcutBadger.applyCount(this, 0);
            ((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE)).cancelAll();
            db.close();
        }

        // Must come after the database work, which needs the salt and email from the cached
        // profile.
        AppStore.getInstance().getCache().clear();
        LoginManager.getInstance().logOut();
        ActivityNavigator.openSplash(this, true);
    }

    @Override
    public void onPermissionCancelled() {

    }

    /**
     * Shows the consent flow only when the reply has code 200 and no privacy permission is
     * recorded. Agreeing in the first dialog opens a second one, whose answer is saved as true or
     * false by SetUserPermissionTask. Declining the first dialog logs out. Neither dialog can be
     * dismissed without a choice.
     */
    @Override
    public void onPermissionSet(UserRecord record) {

        if (record != null && record.getResponseCode()==200 && record.getPrivacyPermission()==null){

            final LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            final View privacyView = inflater.inflate(R.layout.registration_privacy_dialog, null);
            TextView privacyLabel = privacyView.findViewById(R.id.privacy_statement);
            privacyLabel.setText("A seguito dell'aggiornamento è necessario accettare i nostri termini e condizioni e le nostre privacy policy");
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setTitle(R.string.app_name).setView(privacyView)
                    .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // A new view is inflated because the first one is already attached to
                            // the first dialog.
                            final View privacyView = inflater.inflate(R.layout.registration_privacy_dialog, null);
                            TextView privacyLabel = privacyView.findViewById(R.id.privacy_statement);
                            privacyLabel.setText("Vuoi ricevere premi e/o promozioni dai tuoi esercenti?\nAcconsenti a trasmettere loro i tuoi dati di registrazione e accetta le privacy policy");
                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                            builder.setTitle("Condivisione dati")
                                    .setView(privacyView)
                                    .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Uses the activity's user field, not a local copy;
                                            // the result arrives in onResult.
                                            new SetUserPermissionTask(HomeActivity.this, HomeActivity.this.user, true).execute();

                                        }
                                    })
                                    .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            new SetUserPermissionTask(HomeActivity.this, HomeActivity.this.user, false).execute();


                                        }
                                    });
                            // Non-cancelable, so back or an outside tap cannot skip the
                            // data-sharing choice.
                            builder.setCancelable(false);
                            builder.show();

                        }
                    })
                    .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            logout();
                        }
                    });
            builder.setCancelable(false);
            builder.show();

        }


    }

    /**
     * The outcome of saving the permission is not shown on screen.
     */
    @Override
    public void onResult(ResponseStatus status, UserProfile user) {

    }

    /**
     * Handles the push action registered in onResume and repeats the badge-table query, so the
     * marker updates while this screen is visible.
     */
    private class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against a missing helper or profile before opening the database.
            if (dbHelper != null && user != null){

                SQLiteDatabase db = dbHelper.getWritableDatabase(user.getSalt());

                String selection = "email = ?";
                String[] selectionArgs = {user.getEmail()};
                Cursor cursor = db.query("advertising_badge", null, selection,
                        selectionArgs, null, null, null);
                if (cursor != null && cursor.getCount() > 0){
                    cursor.moveToFirst();
                    newmessage.setVisibility(View.VISIBLE);
                } else {
                    newmessage.setVisibility(View.INVISIBLE);
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }

            }

        }
    }
}
