/*
 * Decides the first screen on launch. If a "cardid" is cached, it opens
 * MessageActivityFromNotification at once. Otherwise it decrypts the database password stored
 * under "check" with Conceal and opens the SQLCipher database. It then reads the active login row
 * and builds a UserProfile, with UserInfo from personal_data, into the AppStore cache and
 * UserSession. From there it either discards the session when the database was recreated, or
 * requests a Firebase token to update the user and opens home. A missing preference, or any
 * exception, deletes the database file. Every route except the notification one navigates after a
 * 1000 ms delay.
 */
package com.lorbevik.client.ui.splash;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import app.api.model.UserInfo;
import app.api.model.UserProfile;

import com.facebook.android.crypto.keychain.AndroidConceal;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.auth.UpdateUserTask;
import com.lorbevik.client.data.model.StampProgress;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.session.PreferencesManager;
import com.lorbevik.client.notification.MessageActivityFromNotification;
import com.lorbevik.client.session.UserSession;
import com.lorbevik.client.utils.AppLog;

import java.io.File;
import java.io.IOException;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.sqlcipher.database.SQLiteDatabase;

public class SplashActivity extends AppCompatActivity implements UpdateUserTask.Listener {

    final static private String TAG = SplashActivity.class.getName();

    /**
     * Created only on the path without a notification; isRecreated is checked on it after the
     * database is opened.
     */
    private StampDbHelper dbHelper;
    
    public static Intent newIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The app starts here: UserSession reads these preferences on every later screen.
        PreferencesManager.getInstance().init(this);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);

        // SQLCipher's native libraries must be loaded before any StampDbHelper database is opened
        // below.
        SQLiteDatabase.loadLibs(this);
        // Created on the main thread, so every delayed navigation posted here runs on the UI
        // thread.
        final Handler handler = new Handler();

        //Get the cardId from AppStore
        Object cardId = AppStore.getInstance().getCache().get("cardid");
        // A cached cardid takes priority over any stored login. The message activity becomes the
        // root of a fresh task and this activity finishes without touching the database.
        if(cardId != null) {
            Intent intent = new Intent(this, MessageActivityFromNotification.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {

            dbHelper = new StampDbHelper(this);
            // The key chain keeps a 256-bit key in shared preferences, and decryption below
            // succeeds only with the key it holds; any other outcome raises one of the caught
            // exceptions.
            final SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(this, CryptoConfig.KEY_256);
            final Crypto crypto = AndroidConceal.get().createDefaultCrypto(keyChain);
            SharedPreferences preferences = getSharedPreferences(getString(R.string.preference), Context.MODE_PRIVATE);
            // A null value sends the flow to the final else branch, which deletes the database
            // file and opens login.
            String check = preferences.getString("check", null);

            if(check != null) {
                // A stored login that cannot be read opens the login screen, after its database
                // file is deleted below.
                final Runnable openLogin = new Runnable() {
                    @Override
                    public void run() {
                        ActivityNavigator.openLogin(SplashActivity.this, true);
                    }
                };
                try {

                    // The stored string is Base64-decoded, then decrypted with the entity
                    // "entity_id", and the resulting bytes are read as UTF-8 to give the database
                    // password.
                    byte[] result = crypto.decrypt(Base64.decode(check, Base64.DEFAULT), Entity.create("entity_id"));
                    String dbPassword = new String(result, "UTF-8");
                    SQLiteDatabase db = dbHelper.getReadableDatabase(dbPassword);

                    if (db != null)
                    {
                        // Only rows whose active column equals the string "active" match; if
                        // several match, only the first is used.
                        Cursor cursor = db.query("login", null, "active = ?", new String[]{ "active" }, null,null,null);

                        if(cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String loginToken, email;
                            Long fkUser;
                            AppStore appStore = AppStore.getInstance();

                            //Read token, email and user id of the active login
                            loginToken = cursor.getString(cursor.getColumnIndex("token"));
                            email = cursor.getString(cursor.getColumnIndex("email"));
                            fkUser = cursor.getLong(cursor.getColumnIndex("fkUser"));
                            // fkUser comes from the primitive getLong, so in practice only loginToken
                            // and email can be null.
                            if(loginToken != null && email != null && fkUser != null) {

                                //Put the token in the store
                                appStore.getCache().put("token", loginToken);

                                //Get user information and put into the store
                                UserProfile user = new UserProfile();
                                user.setEmail(email);
                                user.setLoginToken(loginToken);
                                user.setId(fkUser);
                                // The database password is stored as the profile's salt, which
                                // SettingsActivity.logout later passes to getWritableDatabase.
                                user.setSalt(dbPassword);
                                AppStore.getInstance().getCache().put("user", user);

                                String[] args = {email};
                                Cursor userInfoCursor = db.query("personal_data", null, "email = ?", args, null, null, null);
                                UserInfo userInfo = new UserInfo();
                                // With no personal_data row, userInfo stays empty and is not
                                // attached to user, but its null name still drives the username
                                // fallback below.
                                if (userInfoCursor != null && userInfoCursor.getCount() > 0) {
                                    userInfoCursor.moveToFirst();

                                    userInfo.setEmail(userInfoCursor.getString(userInfoCursor.getColumnIndex("email")));
                                    userInfo.setGender(userInfoCursor.getString(userInfoCursor.getColumnIndex("gender")));
                                    userInfo.setSurname(userInfoCursor.getString(userInfoCursor.getColumnIndex("surname")));
                                    userInfo.setFkUser(userInfoCursor.getLong(userInfoCursor.getColumnIndex("fkUser")));
                                    userInfo.setName(userInfoCursor.getString(userInfoCursor.getColumnIndex("name")));
                                    userInfo.setAge(userInfoCursor.getString(userInfoCursor.getColumnIndex("age")));
                                    userInfo.setCap(userInfoCursor.getString(userInfoCursor.getColumnIndex("cap")));
                                    userInfo.setPhone(userInfoCursor.getString(userInfoCursor.getColumnIndex("phone")));
                                    userInfo.setTown(userInfoCursor.getString(userInfoCursor.getColumnIndex("town")));
                                    userInfo.setPicture(userInfoCursor.getString(userInfoCursor.getColumnIndex("picture")));

                                    user.setUserInfo(userInfo);
                                }
                                userInfoCursor.close();

                                // The display name falls back to the email when the name is null
                                // or empty, so a row with an empty name shows the login email.
                                String username = userInfo.getName();
                                if (username == null || username.isEmpty()) {
                                    username = user.getEmail();
                                }

                                // The StampProgress is built from the username, two zeros and the
                                // email, and saved into UserSession.
                                StampProgress stampProgress = new StampProgress(username, 0, 0, user.getEmail());
                                UserSession.getInstance().saveUser(stampProgress);
                                // This is the same object cached above, now holding any UserInfo
                                // attached in between.
                                AppStore.getInstance().getCache().put("user", user);

                                cursor.close();
                                    //if the database was recreated, log out the user
                                    if(dbHelper.isRecreated()) {
                                        db.delete("login", "email = ?", new String[]{user.getEmail()});
                                        ShortcutBadger.applyCount(this, 0);
                                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        manager.cancelAll();
                                        AppStore.getInstance().getCache().clear();
                                        LoginManager.getInstance().logOut();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ActivityNavigator.openLogin(SplashActivity.this, true);
                                            }
                                        }, 1000);
                                    } else {
                                        // The token request is asynchronous, and home opens after
                                        // 1 s whether or not it has completed; a failed request is
                                        // only logged.
                                        FirebaseInstanceId.getInstance().getInstanceId()
                                                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                                    @Override
                                                    public void onComplete(Task<InstanceIdResult> task) {
                                                        if (!task.isSuccessful()) {
                                                            AppLog.logError(TAG, "getInstanceId failed", task.getException());
                                                            return;
                                                        }

                                                        // Get new Instance ID token
                                                        String token = task.getResult().getToken();
                                                        if(token != null) {
                                                            // fkUser and loginToken are the values read from the login
                                                            // row above, so the update uses the stored session;
                                                            // the push token goes first, as registerUser takes it.
                                                            new UpdateUserTask(SplashActivity.this, fkUser, token, loginToken).execute();
                                                        }
                                                    }
                                                });
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ActivityNavigator.openHome(SplashActivity.this, true);
                                            }
                                        }, 1000);
                                    }
                            }
                            else {
                                // An active row lacking a token or an email leads to login, and
                                // the database file is kept.
                                cursor.close();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityNavigator.openLogin(SplashActivity.this, true);
                                    }
                                }, 1000);
                            }
                        } else {
                            // No active login row also leads to login without deleting the file.
                            cursor.close();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityNavigator.openLogin(SplashActivity.this, true);
                                }
                            }, 1000);
                        }
                    } else {
                        // When no database object is returned, the file named StampDbHelper.db is
                        // deleted before login opens.
                        File file = getDatabasePath("StampDbHelper.db");
                        if(file != null && file.exists()) {
                            file.delete();
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityNavigator.openLogin(SplashActivity.this, true);
                            }
                        }, 1000);
                    }
                    // Closing here is safe for the posted runnables, because none of them uses db.
                    db.close();
                } catch (KeyChainException e) {
                    File file = getDatabasePath("StampDbHelper.db");
                    if(file != null && file.exists()) {
                        file.delete();
                    }
                    e.printStackTrace();
                    handler.postDelayed(openLogin, 1000);
                } catch (CryptoInitializationException e) {
                    File file = getDatabasePath("StampDbHelper.db");
                    if(file != null && file.exists()) {
                        file.delete();
                    }
                    e.printStackTrace();
                    handler.postDelayed(openLogin, 1000);
                } catch (IOException e) {
                    File file = getDatabasePath("StampDbHelper.db");
                    if(file != null && file.exists()) {
                        file.delete();
                    }
                    e.printStackTrace();
                    handler.postDelayed(openLogin, 1000);
                } catch (Exception e) {
                    File file = getDatabasePath("StampDbHelper.db");
                    if(file != null && file.exists()) {
                        file.delete();
                    }
                    e.printStackTrace();
                    handler.postDelayed(openLogin, 1000);
                }
            } else {
                // Without "check" the database file is deleted, since in this code the only way to
                // get its password is from that preference.
                File file = getDatabasePath("StampDbHelper.db");
                if(file != null && file.exists()) {
                    file.delete();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityNavigator.openLogin(SplashActivity.this, true);
                    }
                }, 1000);
            }
        }
    }

    /**
     * The UpdateUserTask callbacks are empty; navigation is already scheduled and does not wait on
     * that task.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onResult() {

    }

    @Override
    public void onUpdateUserStarted() {

    }
}
