/*
 * Shows the signed-in user's personal details and lets the user edit them and share a screenshot
 * of the screen. On create, the fields are filled from the cached "user" profile's user info, or,
 * when that info is null, from that email's row in the local personal_data table, which is opened
 * with the profile's salt. The loaded text becomes the snapshot that hasUnsavedChanges compares
 * against. The setting button toggles edit mode. Confirming a change either starts an
 * InsertUserTask2 request, whose listener callbacks drive the progress view and, on success, the
 * commit in onResult, or, with no network, commits locally at once. A commit copies the field text
 * into the cached profile, refreshes the snapshot, upserts the local row and updates the session
 * name; only the offline commit also stamps the synchronization table.
 */
package com.lorbevik.client.ui.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import app.api.model.ResponseStatus;
import app.api.model.UserInfo;
import app.api.model.UserProfile;

import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.auth.InsertUserTask2;
import com.lorbevik.client.data.model.StampProgress;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.listener.ThrottledClickListener;
import com.lorbevik.client.session.UserSession;
import com.lorbevik.client.ui.base.BaseActivity;
import com.lorbevik.client.utils.AppUtils;

import java.io.File;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Acts as the InsertUserTask2 listener, so the save request reports its start, cancellation and
 * result back to this screen.
 */
public class PersonalDataActivity extends BaseActivity implements InsertUserTask2.Listener {

  /**
   * Visible only while a save request is running; it is hidden again on cancel or on result.
   */
  private View progressView;

  public static Intent newIntent(Context context) {
    // No extras are passed; the screen reads everything from the app cache and the local database.
    return new Intent(context, PersonalDataActivity.class);
  }

  @Override
  public void onUpdateCustomerInfoStarted() {
    // The setting button is already disabled by the click handler before the task starts, so only
    // the progress view changes here.
    progressView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onUpdateCustomerInfoCancelled() {
    // Edit mode and the field contents are left as they are, so the user can confirm again and
    // resend.
    progressView.setVisibility(View.INVISIBLE);
    settingButton.setEnabled(true);
  }

  private AutoCompleteTextView nameField;
  private AutoCompleteTextView surnameField;
  private AutoCompleteTextView genderField;
  private AutoCompleteTextView ageField;
  private AutoCompleteTextView capField;
  private AutoCompleteTextView townField;
  private AutoCompleteTextView phoneField;
  /**
   * settingButton is both the edit toggle and the confirm button; its icon switches between the
   * edit and done drawables.
   */
  private ImageView settingButton,shareButton;
  /**
   * False until the first tap on settingButton enables the fields; set back to false by either
   * commit path.
   */
  private boolean editing;
  /**
   * Created in onCreate; each use opens the database with the profile's salt and closes it again.
   */
  private StampDbHelper dbHelper;

  /**
   * Snapshot of the field text, refreshed after the initial load when a profile is cached and
   * after each commit.
   */
  private String originalName = "";
  private String originalSurname = "";
  private String originalGender = "";
  private String originalAge = "";
  private String originalCap = "";
  private String originalTown = "";
  private String originalPhone = "";

  /**
   * Compares each field's current text with the snapshot taken at load and after each save. An
   * empty field compares as "". The originals stay empty when no profile is cached.
   */
  public boolean hasUnsavedChanges() {
    String currentName = nameField.getText().toString();
    String currentSurname = surnameField.getText().toString();
    String currentGender = genderField.getText().toString();
    String currentAge = ageField.getText().toString();
    String currentCap = capField.getText().toString();
    String currentTown = townField.getText().toString();
    String currentPhone = phoneField.getText().toString();

    // Example: the name was loaded as "Ana" and the user typed "Anna", so the first equals fails,
    // the conjunction is false, and the method returns true. Spaces count too, so "Ana " also
    // differs.
    return !(originalName.equals(currentName) &&
        originalSurname.equals(currentSurname) &&
        originalGender.equals(currentGender) &&
        originalAge.equals(currentAge) &&
        originalCap.equals(currentCap) &&
        originalTown.equals(currentTown) &&
        originalPhone.equals(currentPhone));
  }

  @Override
  public void onResult(ResponseStatus r) {
    // Progress and button state are reset before the response code is checked, so every outcome
    // returns the button to use.
    progressView.setVisibility(View.INVISIBLE);
    settingButton.setEnabled(true);

    // Only a 200 response commits the edit. On null or any other code, the fields stay editable
    // and the originals keep their old values, so the edit still counts as unsaved and the save
    // button, enabled again above, can send it once more.
    if (r != null && r.getResponseCode() == 200) {

      // The profile is read again from the app cache under the key "user", the same object that
      // the click handler used.
      UserProfile userProfile = (UserProfile) AppStore.getInstance().getCache().get("user");

      // The cached profile takes the raw field text; the request object had null for blank fields.
      UserInfo userInfoLocal = keepFieldsInProfile(userProfile);

      // Leaving edit mode here matches the offline branch of the click handler: the icon goes back
      // to edit and every field is locked.
      editing = false;
      settingButton.setEnabled(true);
      settingButton.setImageResource(R.drawable.ic_mode_edit_24dp);

      nameField.setEnabled(false);
      surnameField.setEnabled(false);
      genderField.setEnabled(false);
      ageField.setEnabled(false);
      capField.setEnabled(false);
      townField.setEnabled(false);
      phoneField.setEnabled(false);

      // After the refresh, hasUnsavedChanges returns false until the next edit.
      originalName = nameField.getText().toString();
      originalSurname = surnameField.getText().toString();
      originalGender = genderField.getText().toString();
      originalAge = ageField.getText().toString();
      originalCap = capField.getText().toString();
      originalTown = townField.getText().toString();
      originalPhone = phoneField.getText().toString();

      //UPDATE ON LOCAL DB
      SQLiteDatabase db = dbHelper.getWritableDatabase(userProfile.getSalt());
      // The write and read handles are opened with the same salt; the read handle only checks
      // whether a row exists.
      SQLiteDatabase dbRead = dbHelper.getReadableDatabase(userProfile.getSalt());

      // The local row is keyed by email. Counting matches and then choosing update or insert makes
      // an upsert by hand.
      String selection = "email = ?";
      String[] selectionArgs = {userProfile.getEmail()};

      Cursor cursor = dbRead.query("personal_data", null, selection, selectionArgs, null, null, null);

      // Values come from the cached info, which now holds the raw field text, so a blank field is
      // stored as "" and not as null; picture keeps whatever the cached info already had.
      ContentValues values = new ContentValues();
      values.put("email", userProfile.getEmail());
      values.put("age", userInfoLocal.getAge());
      values.put("cap", userInfoLocal.getCap());
      values.put("fkUser", userInfoLocal.getFkUser());
      values.put("gender", userInfoLocal.getGender());
      values.put("phone", userInfoLocal.getPhone());
      values.put("surname", userInfoLocal.getSurname());
      values.put("name", userInfoLocal.getName());
      values.put("picture", userInfoLocal.getPicture());
      values.put("town", userInfoLocal.getTown());

      // A row count above zero selects update; zero selects insert, so each email keeps a single
      // row.
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();

        db.update("personal_data", values, selection, selectionArgs);

      } else {
        db.insert("personal_data", null, values);
      }
      cursor.close();
      dbRead.close();
      db.close();

      // Example: the name field was left empty, so the cached name is "" and the session shows the
      // profile email instead.
      String name =  userInfoLocal.getName();

      if (name == null || name.isEmpty()){
        name = userProfile.getEmail();
      }

      // No synchronization row is written on this online path, unlike the offline path.
      UserSession.getInstance().user.name = name;

    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_personal_data);
    progressView = findViewById(R.id.progress);

    // Read once here; when it is null the fields stay as laid out, the originals stay "", and no
    // QR code is drawn.
    final UserProfile userProfile = (UserProfile) AppStore.getInstance().getCache().get("user");

    new AsyncTask<Void, Void, Void>(){
      @Override
      protected Void doInBackground(Void... voids) {
        // The QR code encodes the profile email; the bitmap is both generated and set inside the
        // Runnable posted to the UI thread.
        if (userProfile != null) {
          final ImageView qrCodeImageView = findViewById(R.id.qrCodeImageView);
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              qrCodeImageView.setImageBitmap(AppUtils.generateQrCode(userProfile.getEmail(), Color.parseColor("#5E99E7"), Color.WHITE));
            }
          });
        }
        return null;
      }
    }.execute();

    // All seven fields must be looked up before the fill code below and before any click listener
    // can read them.
    nameField = findViewById(R.id.name);
    surnameField = findViewById(R.id.surname);
    genderField = findViewById(R.id.gender);
    ageField = findViewById(R.id.age);
    capField = findViewById(R.id.cap);
    townField = findViewById(R.id.town);
    phoneField = findViewById(R.id.phone);

    // The helper must exist before the local-row fallback below reads from it.
    dbHelper = new StampDbHelper(this);

    if (userProfile != null) {
      // Cached user info takes precedence over the local row; the local table is read only when
      // the profile carries no user info.
      UserInfo userInfoLocal = userProfile.getUserInfo();
      if (userInfoLocal != null) {
        // A null attribute leaves that field at its layout text, which then becomes part of the
        // snapshot.
        if (userInfoLocal.getName() != null) {
          nameField.setText(userInfoLocal.getName());
        }
        if (userInfoLocal.getSurname()!= null) {
          surnameField.setText(userInfoLocal.getSurname());
        }
        if (userInfoLocal.getGender() != null) {
          genderField.setText(userInfoLocal.getGender());
        }
        if (userInfoLocal.getAge() != null) {
          ageField.setText(userInfoLocal.getAge());
        }
        if (userInfoLocal.getCap() != null) {
          capField.setText(userInfoLocal.getCap());
        }
        if (userInfoLocal.getTown() != null) {
          townField.setText(userInfoLocal.getTown());
        }
        if (userInfoLocal.getPhone() != null) {
          phoneField.setText(userInfoLocal.getPhone());
        }
      } else {
        // Fallback when the profile has no user info: the row for this email is read from the
        // personal_data table.
        SQLiteDatabase dbUserLocal = dbHelper.getReadableDatabase(userProfile.getSalt());

        String selectionUserLocal = "email = ?";
        String[] selectionArgsUserLocal = {userProfile.getEmail()};

        Cursor cursorUserLocal = dbUserLocal.query("personal_data", null, selectionUserLocal, selectionArgsUserLocal, null, null, null);

        // With no matching row, the fields keep their layout text.
        if (cursorUserLocal != null && cursorUserLocal.getCount() > 0) {
          cursorUserLocal.moveToFirst();

          // Columns are looked up by name, so column order in the table does not matter; null
          // values are skipped the same way as above.
          String name = cursorUserLocal.getString(cursorUserLocal.getColumnIndex("name"));
          if (name != null) {
            nameField.setText(name);
          }

          String surname = cursorUserLocal.getString(cursorUserLocal.getColumnIndex("surname"));
          if (surname != null) {
            surnameField.setText(surname);
          }

          String gender = cursorUserLocal.getString(cursorUserLocal.getColumnIndex("gender"));
          if (gender != null) {
            genderField.setText(gender);
          }

          String age = cursorUserLocal.getString(cursorUserLocal.getColumnIndex("age"));
          if (age != null) {
            ageField.setText(age);
          }

          String cap = cursorUserLocal.getString(cursorUserLocal.getColumnIndex("cap"));
          if (cap != null) {
            capField.setText(cap);
          }

          String town = cursorUserLocal.getString(cursorUserLocal.getColumnIndex("town"));
          if (town != null) {
            townField.setText(town);
          }

          String phone = cursorUserLocal.getString(cursorUserLocal.getColumnIndex("phone"));
          if (phone != null) {
            phoneField.setText(phone);
          }

        }
        // Both the cursor and the readable database are closed right after the fill, and the
        // helper is reopened on each later save.
        cursorUserLocal.close();
        dbUserLocal.close();

      }

      //Check unsaved changes form
      originalName = nameField.getText().toString();
      originalSurname = surnameField.getText().toString();
      originalGender = genderField.getText().toString();
      originalAge = ageField.getText().toString();
      originalCap = capField.getText().toString();
      originalTown = townField.getText().toString();
      originalPhone = phoneField.getText().toString();
    }

    // The tap is throttled; it asks for confirmation only when hasUnsavedChanges reports a
    // difference.
    findViewById(R.id.backButton).setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        if (!hasUnsavedChanges()) {
          // Nessuna modifica non salvata, chiudi l'activity
          finish();
        } else {
          // Ci sono modifiche non salvate, mostra una finestra di dialogo
          AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDataActivity.this);
          // The dialog is cancelable, so tapping outside it keeps the screen open, as "no" does.
          builder.setMessage(R.string.exit_without_save)
              .setCancelable(true)
              .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  finish();
                }
              })
              .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                // An empty handler: the dialog just closes and the edits stay on screen.
                public void onClick(DialogInterface dialog, int id) {
                }
              });
          builder.show();
        }
      }
    });

    // Assigned before the listener is set; the task callbacks and onResult rely on this field.
    settingButton = findViewById(R.id.settingButton);
    settingButton.setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        // While editing, the tap confirms the edit; otherwise it enters edit mode in the else
        // branch below.
        if (editing) {
          if (nameField != null) {
            // One window token is enough because all fields share the activity window.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
          }

          // Without changes, or without a cached profile, nothing is sent, and the form stays in
          // editing mode.
          if (hasUnsavedChanges() && AppStore.getInstance().getCache().get("user") != null){ //save changes data

            // Disabled to stop a second send; it is re-enabled by onResult, by the cancel
            // callback, or by the offline branch below.
            settingButton.setEnabled(false);
            final UserProfile userProfile = (UserProfile) AppStore.getInstance().getCache().get("user");
            // A fresh object is sent, not the cached one, so only fields with non-blank text are
            // set. Example: an age of "  " trims to empty, so age stays null in the request.
            final UserInfo userInfo = new UserInfo();
            userInfo.setFkUser(userProfile.getId());

            nameField.clearFocus();
            if (!nameField.getText().toString().trim().isEmpty()) {

              userInfo.setName(nameField.getText().toString());
            }
            // The session name falls back to the email when the name field was blank.
            String name = userInfo.getName();

            if(name == null || name.isEmpty()){

              name = userProfile.getEmail();
            }

            // The session user is renamed and saved before the request is sent, so this happens
            // whatever the server answers.
            StampProgress stampProgress = UserSession.getInstance().getUser();
            stampProgress.name = name;
            UserSession.getInstance().saveUser(stampProgress);


            // Each field loses focus before it is read, in the same way as the name field.
            surnameField.clearFocus();
            if (!surnameField.getText().toString().trim().isEmpty()) {
              userInfo.setSurname(surnameField.getText().toString());
            }
            genderField.clearFocus();
            if (!genderField.getText().toString().trim().isEmpty()) {
              userInfo.setGender(genderField.getText().toString());
            }
            ageField.clearFocus();
            if (!ageField.getText().toString().trim().isEmpty()) {
              userInfo.setAge(ageField.getText().toString());
            }
            capField.clearFocus();
            if (!capField.getText().toString().trim().isEmpty()) {
              userInfo.setCap(capField.getText().toString());
            }
            townField.clearFocus();
            if (!townField.getText().toString().trim().isEmpty()) {
              userInfo.setTown(townField.getText().toString());
            }
            phoneField.clearFocus();
            if (!phoneField.getText().toString().trim().isEmpty()) {
              userInfo.setPhone(phoneField.getText().toString());
            }

            // Online, the request is sent and the commit waits for onResult; with no network, the
            // change is committed locally in the else branch.
            if (AppUtils.isNetworkAvailable(PersonalDataActivity.this) && hasUnsavedChanges()) {
              // The task is built with the profile email and login token, and it receives the
              // userInfo with nulls for blank fields.
              InsertUserTask2 task = new InsertUserTask2(PersonalDataActivity.this, userProfile.getEmail(), userProfile.getLoginToken());

              task.execute(userInfo);

            } else {
              // The offline commit leaves edit mode exactly as a successful onResult does.
              editing = false;
              settingButton.setEnabled(true);
              settingButton.setImageResource(R.drawable.ic_mode_edit_24dp);

              nameField.setEnabled(false);
              surnameField.setEnabled(false);
              genderField.setEnabled(false);
              ageField.setEnabled(false);
              capField.setEnabled(false);
              townField.setEnabled(false);
              phoneField.setEnabled(false);

              // The cached profile takes the raw field text, as after an online save, so the
              // screen and the next save see the change.
              keepFieldsInProfile(userProfile);

              // The snapshot is refreshed after the cached profile update, so the form reads as
              // saved.
              originalName = nameField.getText().toString();
              originalSurname = surnameField.getText().toString();
              originalGender = genderField.getText().toString();
              originalAge = ageField.getText().toString();
              originalCap = capField.getText().toString();
              originalTown = townField.getText().toString();
              originalPhone = phoneField.getText().toString();

              // The local row and the synchronization row below are written through these two
              // handles, opened with the profile's salt.
              SQLiteDatabase db = dbHelper.getWritableDatabase(userProfile.getSalt());
              SQLiteDatabase dbRead = dbHelper.getReadableDatabase(userProfile.getSalt());

              String selection = "email = ?";
              String[] selectionArgs = {userProfile.getEmail()};

              Cursor cursor = dbRead.query("personal_data", null, selection, selectionArgs, null, null, null);

              // These values come from the request object, so blank fields are stored as null
              // here, while the online commit stores "".
              ContentValues values = new ContentValues();
              values.put("email", userProfile.getEmail());
              values.put("age", userInfo.getAge());
              values.put("cap", userInfo.getCap());
              values.put("fkUser", userInfo.getFkUser());
              values.put("gender", userInfo.getGender());
              values.put("phone", userInfo.getPhone());
              values.put("surname", userInfo.getSurname());
              values.put("name", userInfo.getName());
              values.put("picture", userInfo.getPicture());
              values.put("town", userInfo.getTown());

              if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                db.update("personal_data", values, selection, selectionArgs);

              } else {
                db.insert("personal_data", null, values);
              }
              cursor.close();

              // Marks personal_data for this email as changed locally, using the current time in
              // milliseconds since the epoch.
              ContentValues syncValues = new ContentValues();
              syncValues.put("tableName", "personal_data");
              syncValues.put("email", userProfile.getEmail());
              Date now = new Date();
              long timestamp = now.getTime();
              syncValues.put("lastModifyTimestamp", timestamp);

              String syncSelection = "email = ? AND tableName = ?";
              String[] syncSelectionArgs = {userProfile.getEmail(), "personal_data"};

              Cursor syncCursor = dbRead.query("synchronization", null, syncSelection, syncSelectionArgs, null, null, null);

              // An existing row, matched on email and table name, is updated; otherwise a new row
              // is inserted with replace-on-conflict.
              if (syncCursor != null && syncCursor.getCount() > 0) {

                db.update("synchronization", syncValues, syncSelection, syncSelectionArgs);


              } else {
                // CONFLICT_REPLACE makes an insert that hits a unique constraint replace the old
                // row instead of failing.
                db.insertWithOnConflict("synchronization", null, syncValues, SQLiteDatabase.CONFLICT_REPLACE);

              }
              syncCursor.close();
              dbRead.close();

              db.close();

              // Example: a blank name gives a null name in userInfo, so the session name becomes
              // the profile email.
              String sessionName =  userInfo.getName();

              if (sessionName == null || sessionName.isEmpty()){
                sessionName = userProfile.getEmail();
              }

              UserSession.getInstance().user.name = sessionName;


            }


          }
        }
        else { //toggle editing mode
          // Entering edit mode changes only the icon and enables the fields; the snapshot is kept,
          // so differences are measured from the last commit.
          editing = true;
          settingButton.setImageResource(R.drawable.ic_done_24dp);
          nameField.setEnabled(true);
          surnameField.setEnabled(true);
          genderField.setEnabled(true);
          ageField.setEnabled(true);
          capField.setEnabled(true);
          townField.setEnabled(true);
          phoneField.setEnabled(true);
        }
      }
    });

    // Removes focus from the name field after setup, so no field begins focused.
    nameField.clearFocus();

    // Sharing needs write permission on API 23 and later; if it is missing, permission is
    // requested with code 3 and onRequestPermissionsResult repeats the share.
    shareButton = findViewById(R.id.share_screen);
    shareButton.setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Now the writing permission is granted, you can take screenshot
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            if (contentView != null) {
              // Captures the activity content view; when no bitmap is returned, nothing is saved
              // or shared.
              Bitmap bm = AppUtils.captureRootView(contentView);
              if (bm != null) {
                AppUtils.saveScreenshot(bm, "screenshot.png");

                // The shared file is looked up as screenshot.png in a Screenshots folder under the
                // external storage root.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots";
                File screenshotFile = new File(path, "screenshot.png");


                // The FileProvider authority is the package name followed by ".provider", and it
                // must match the provider declared for the app.
                Uri screenshotUri = FileProvider.getUriForFile(PersonalDataActivity.this, getApplicationContext().getPackageName() + ".provider", screenshotFile);
                Intent intent = new Intent();
                // The read grant lets the receiving app open the content URI without storage
                // permission of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                try {
                  // A chooser is shown; if no app can take the intent, a short toast is shown
                  // instead.
                  startActivity(Intent.createChooser(intent, "Share Screenshot"));
                } catch (ActivityNotFoundException e) {
                  Toast.makeText(PersonalDataActivity.this, "No App Available", Toast.LENGTH_SHORT).show();
                }
              }
            }
          } else {
            // If the request for permission was not yet granted, request it from the user.
            ActivityCompat.requestPermissions(PersonalDataActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
          }
        }
      }
    });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Super is called first so the base activity sees every permission result.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Request code 3 is the one used while asking for the storage permission.
    if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // Permission was granted. Now you can share the screenshot.
      View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
      // The same capture, save and share steps as the share button, run once the permission has
      // just been granted.
      if (contentView != null) {
        Bitmap bm = AppUtils.captureRootView(contentView);
        if (bm != null) {
          AppUtils.saveScreenshot(bm, "screenshot.png");

          // The path must match the one used by the share button, since both share the same
          // screenshot.png.
          String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots";
          File screenshotFile = new File(path, "screenshot.png");

          Uri screenshotUri = FileProvider.getUriForFile(PersonalDataActivity.this, getApplicationContext().getPackageName() + ".provider", screenshotFile);
          Intent intent = new Intent();
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.setAction(Intent.ACTION_SEND);
          intent.setType("image/*");
          intent.putExtra(Intent.EXTRA_SUBJECT, "");
          intent.putExtra(Intent.EXTRA_TEXT, "");
          intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
          try {
            startActivity(Intent.createChooser(intent, "Share Screenshot"));
          } catch (ActivityNotFoundException e) {
            Toast.makeText(PersonalDataActivity.this, "No App Available", Toast.LENGTH_SHORT).show();
          }
        }
      }
    } else {
      // Permission was not granted. Show a toast message
      Toast.makeText(this, "No permission", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The cached profile takes the raw field text, empty strings included. A profile without user
   * info, shown from the local row, gets one here.
   */
  private UserInfo keepFieldsInProfile(UserProfile userProfile) {
    // Changes the cached profile in place, so later screens and the next save read the committed
    // text.
    UserInfo userInfoLocal = userProfile.getUserInfo();
    // When the profile has no user info, a new one linked to the profile id is attached, so the
    // next onCreate fills from the cache rather than from the local row.
    if (userInfoLocal == null) {
      userInfoLocal = new UserInfo();
      userInfoLocal.setFkUser(userProfile.getId());
      userProfile.setUserInfo(userInfoLocal);
    }
    // Example: an empty surname field sets the surname to "", not to null, unlike the request
    // object built in the click handler.
    userInfoLocal.setName(nameField.getText().toString());
    userInfoLocal.setSurname(surnameField.getText().toString());
    userInfoLocal.setGender(genderField.getText().toString());
    userInfoLocal.setAge(ageField.getText().toString());
    userInfoLocal.setCap(capField.getText().toString());
    userInfoLocal.setTown(townField.getText().toString());
    userInfoLocal.setPhone(phoneField.getText().toString());
    // The same object is returned so the caller can write its values to the local row.
    return userInfoLocal;
  }
}
