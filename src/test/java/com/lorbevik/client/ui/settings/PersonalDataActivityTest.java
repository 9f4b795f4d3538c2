/*
 * Edits Mario's profile on the personal data screen opened from Home. The tests cover online
 * saves, offline saves kept for later synchronization, failed saves, unsaved changes and screen
 * sharing. Each save goes through editTown, whose two clicks on the setting button turn editing on
 * and then save. The checks read three places: the cached UserProfile, this user's rows in the
 * encrypted local tables through row, and the server's own record, read back by logging in through
 * SettingsActivityTest.post. network swaps the active network the screen sees.
 */
package com.lorbevik.client.ui.settings;

import static com.lorbevik.client.ui.settings.SettingsActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.model.UserProfile;

import com.lorbevik.client.AppDriver;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.db.StampDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;

@RunWith(RobolectricTestRunner.class)
public class PersonalDataActivityTest {

    private Activity home;
    /**
     * Reassigned whenever a test opens the screen again, so the helpers act on the latest one.
     */
    private Activity screen;

    @Before
    public void setUp() {
        AppDriver.backend();
        home = AppDriver.home();
        home.findViewById(R.id.profileButton).performClick();
        screen = AppDriver.next();
    }

    private void network(NetworkInfo.DetailedState state) {
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The NetworkInfo's State is taken from the DetailedState's name. Only detailed states
        // whose name is also a State, such as CONNECTED or DISCONNECTED, can be passed; any other
        // makes valueOf throw.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.valueOf(state.name())));
    }

    private TextView field(int id) {
        return screen.findViewById(id);
    }

    /** Turns on editing, types a new town, and saves. */
    private void editTown(String town) {
        // The first click enters editing and the second saves, so the button is clicked exactly
        // twice around the new text.
        click(screen, R.id.settingButton);
        field(R.id.town).setText(town);
        click(screen, R.id.settingButton);
    }

    /** A column of this user's row in a local table, or null without a row. */
    private String row(String table, String column) {
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        SQLiteDatabase db = new StampDbHelper(screen).getReadableDatabase(user.getSalt());
        Cursor cursor = db.query(table, null, "email = ?", new String[]{user.getEmail()}, null, null, null);
        // Only the first row matching the user's email is read. With no such row, the result is
        // null instead of an exception.
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        cursor.close();
        db.close();
        return value;
    }

    @Test
    public void showsTheDataAndSavesOnline() throws IOException {
        assertEquals("Mario", field(R.id.name).getText().toString());
        assertEquals("Pescara", field(R.id.town).getText().toString());
        // The QR code image is drawn later, so the test waits for its drawable.
        AppDriver.until(() -> ((ImageView) screen.findViewById(R.id.qrCodeImageView)).getDrawable() != null);

        editTown("Chieti");
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        // The cached user changes only once the save has finished, so it is polled before the
        // local row and the server are checked.
        AppDriver.until(() -> "Chieti".equals(user.getUserInfo().getTown()));
        assertEquals("Chieti", row("personal_data", "town"));
        // Logging in again returns the profile as the server stores it, so the new town must
        // appear in that answer.
        assertTrue(SettingsActivityTest.post("stampRegistration/v1/user/login",
                "{\"email\":\"" + AppDriver.MARIO + "\",\"password\":\"Password1\"}").contains("\"town\":\"Chieti\""));
    }

    @Test
    public void savesOfflineWithASynchronizationMarkerAndKeepsTheChange() throws IOException {
        network(NetworkInfo.DetailedState.DISCONNECTED);
        editTown("Chieti");
        assertEquals("Chieti", row("personal_data", "town"));
        // Saving offline writes the change to the local row and adds a synchronization row naming
        // the personal_data table.
        assertEquals("personal_data", row("synchronization", "tableName"));
        click(screen, R.id.backButton);
        // Back finishes at once, since nothing is left unsaved.
        assertTrue(screen.isFinishing());

        // Profile shows the offline change again, and the next online save sends it on.
        home.findViewById(R.id.profileButton).performClick();
        screen = AppDriver.next();
        assertEquals("Chieti", field(R.id.town).getText().toString());
        network(NetworkInfo.DetailedState.CONNECTED);
        click(screen, R.id.settingButton);
        field(R.id.surname).setText("Bianchi");
        click(screen, R.id.settingButton);
        // The button is disabled while a save runs. Once it is enabled again, the server must hold
        // Chieti from the offline change, even though only the surname was edited online.
        AppDriver.until(() -> screen.findViewById(R.id.settingButton).isEnabled());
        assertEquals("Chieti", row("personal_data", "town"));
        assertTrue(SettingsActivityTest.post("stampRegistration/v1/user/login",
                "{\"email\":\"" + AppDriver.MARIO + "\",\"password\":\"Password1\"}").contains("\"town\":\"Chieti\""));
    }

    @Test
    public void aFailedSaveCanBeSentAgain() {
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        // AppDriver.offline expects a result, hence the null return. Inside it the save fails, and
        // the wait ends when the progress bar hides.
        AppDriver.offline(() -> {
            editTown("Chieti");
            AppDriver.until(() -> screen.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
            return null;
        });
        // The failed save leaves the cached town unchanged and the button enabled, so one more
        // click sends the pending change again.
        assertEquals("Pescara", user.getUserInfo().getTown());
        assertTrue(screen.findViewById(R.id.settingButton).isEnabled());
        click(screen, R.id.settingButton);
        AppDriver.until(() -> "Chieti".equals(user.getUserInfo().getTown()));
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() {
        click(screen, R.id.settingButton);
        field(R.id.town).setText("Chieti");
        click(screen, R.id.backButton);
        // Back with an unsaved change stays on the screen and shows the exit_without_save dialog.
        // Its positive button then leaves.
        assertFalse(screen.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.exit_without_save), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.until(screen::isFinishing);
    }

    @Test
    public void aProfileWithoutUserInfoShowsTheStoredRowAndSaves() {
        // A login whose answer carried no user info: the screen reads the local row.
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        // With the user info dropped, a newly opened screen fills its fields from the stored row,
        // so the cap field shows 65121.
        user.setUserInfo(null);
        click(home, R.id.profileButton);
        screen = AppDriver.next();
        assertEquals("65121", field(R.id.cap).getText().toString());
        editTown("Chieti");
        // An online save rebuilds the user info, carrying the new town.
        AppDriver.until(() -> user.getUserInfo() != null && "Chieti".equals(user.getUserInfo().getTown()));

        user.setUserInfo(null);
        click(home, R.id.profileButton);
        screen = AppDriver.next();
        network(NetworkInfo.DetailedState.DISCONNECTED);
        editTown("Teramo");
        // Offline, the user info is rebuilt at once, and the stored cap is kept while the town
        // changes.
        assertEquals("Teramo", user.getUserInfo().getTown());
        assertEquals("65121", row("personal_data", "cap"));
    }

    @Test
    public void afterARestoreWithoutACachedProfileItCanBeLeft() {
        // Android restores the screen in a new process, whose in-memory store is empty.
        AppStore.getInstance().getCache().clear();
        // A new activity built from the old intent while the store is empty stands for the
        // restored screen. Editing, going back and confirming the latest dialog must still let it
        // finish.
        screen = Robolectric.buildActivity(PersonalDataActivity.class, screen.getIntent()).setup().get();
        editTown("Chieti");
        click(screen, R.id.backButton);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.until(screen::isFinishing);
    }

    @Test
    public void sharesAScreenshotThroughTheFileProvider() {
        // The storage permission is granted up front so the screenshot can be written without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, R.id.share_screen);
        Intent share = SettingsActivityTest.sharedIntent();
        Uri screenshot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a URI under the app's provider authority and backed by a non-empty
        // Screenshots/screenshot.png. The content resolver must also be able to report the URI's
        // type.
        assertEquals("com.lorbevik.client.provider", screenshot.getAuthority());
        assertEquals("image/*", share.getType());
        File file = new File(Environment.getExternalStorageDirectory(), "Screenshots/screenshot.png");
        assertTrue(file.length() > 0);
        assertNotNull(screen.getContentResolver().getType(screenshot));
    }
}
