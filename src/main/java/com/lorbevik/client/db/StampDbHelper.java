/*
 * Creates and upgrades the SQLCipher database that holds logins, cards, personal data, stamps,
 * stamp cards, beacons, sync times, advertising badges and stamp configuration, in ten tables. As
 * an SQLiteOpenHelper, it gets onCreate for a new database and onUpgrade when the stored version
 * is below DATABASE_VERSION. The upgrade to 4 drops seven tables and recreates them empty, using
 * the same definitions as onCreate. It leaves login and personal_data untouched and creates
 * stamp_configuration only if it is absent. The recreated flag lets callers find out afterwards
 * that this wipe happened.
 */
package com.lorbevik.client.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class StampDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes the helper call onUpgrade with the stored version, but onUpgrade
     * acts only when the new version is exactly 4, so a higher value needs its own branch there.
     */
    public static final int DATABASE_VERSION = 4;
    /**
     * Name of the database file the helper opens, or creates, in the app's database directory.
     */
    public static final String DATABASE_NAME = "StampDbHelper.db";
    /**
     * Per-instance flag that only the upgrade branch sets; a new helper instance starts as false
     * even if an earlier instance ran the upgrade.
     */
    private boolean recreated = false;

    public StampDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Meaningful only after the database has been opened through this instance, because the helper
     * runs onUpgrade at open time.
     */
    public boolean isRecreated() {
        return recreated;
    }

    /**
     * Called when no database exists yet; IF NOT EXISTS makes each statement a no-op for a table
     * that is already there.
     */
    public void onCreate(SQLiteDatabase database) {
        // One string is reassigned for each table, so each execSQL must run before the next
        // assignment; none of these calls catch exceptions, so one failure stops the rest of the
        // creation.
        String CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS login (_id INTEGER PRIMARY KEY," +
                "email TEXT," +
                "token TEXT," +
                "fkUser INTEGER," +
                "active TEXT " +
                ")";
        database.execSQL(CREATE_TABLE_QUERY);

        // This definition is repeated in onUpgrade; a column change here must be copied there, or
        // upgraded and fresh installs end up with different tables.
        CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS card (_id INTEGER PRIMARY KEY," +
                "cardid INTEGER," +
                "email TEXT," +
                "fkUser INTEGER," +
                "fkBeacons TEXT," +
                "description TEXT," +
                "stampNumber INTEGER," +
                "stampName TEXT," +
                "deadline DATE," +
                "company TEXT," +
                "street TEXT," +
                "phone TEXT," +
                "webUrl TEXT," +
                "latitude TEXT," +
                "longitude TEXT," +
                "color TEXT," +
                "picture BLOB," +
                "lastModifyTimestamp DATE," +
                "advertisingDescription TEXT," +
                "advertisingPicture BLOB," +
                "lastModifyAdvertisingTimestamp DATE," +
                "displayed TEXT," +
                "advertisingPictureUrl TEXT," +
                "pictureUrl TEXT " +
                ")";
        database.execSQL(CREATE_TABLE_QUERY);

        // onUpgrade never touches this table, so columns added here reach only fresh installs, not
        // upgraded ones.
        CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS personal_data (_id INTEGER PRIMARY KEY," +
                "fkUser INTEGER," +
                "email TEXT," +
                "name TEXT," +
                "surname TEXT," +
                "gender TEXT," +
                "age TEXT," +
                "town TEXT," +
                "cap TEXT," +
                "phone TEXT," +
                "picture BLOB " +
                ")";
        database.execSQL(CREATE_TABLE_QUERY);

        // Also repeated in onUpgrade; both copies must match.
        CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS stamps (_id INTEGER PRIMARY KEY," +
                "stampId INTEGER," +
                "email TEXT," +
                "fkCard INTEGER," +
                "fkUserCustomer INTEGER," +
                "fkBeacon TEXT," +
                "transactionTimestamp DATE," +
                "toSync INTEGER " +
                ")";
        database.execSQL(CREATE_TABLE_QUERY);

        // Repeated in onUpgrade as well; keep the two definitions identical.
        CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS stamp_card (_id INTEGER PRIMARY KEY," +
                "stampCardId INTEGER," +
                "email TEXT," +
                "fkUserMerchant INTEGER," +
                "fkCard INTEGER," +
                "stampNumber INTEGER," +
                "userStamps INTEGER," +
                "completed TEXT," +
                "deadline DATE," +
                "completionTimestamp DATE," +
                "lastUpdateTimestamp DATE " +
                ")";
        database.execSQL(CREATE_TABLE_QUERY);

        // Beacon major and minor values are declared as text, both here and in the onUpgrade copy.
        CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS beacons (_id INTEGER PRIMARY KEY," +
                "beaconId INTEGER," +
                "cardId INTEGER," +
                "fkOperator INTEGER," +
                "email TEXT," +
                "mac TEXT," +
                "uuid TEXT," +
                "major TEXT," +
                "minor TEXT " +
                ")";
        database.execSQL(CREATE_TABLE_QUERY);

        // Has the same columns as last_update below; the upgrade drops and recreates both.
        CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS synchronization (_id INTEGER PRIMARY KEY," +
                "tableName TEXT," +
                "email TEXT," +
                "lastModifyTimestamp DATE " +
                ")";
        database.execSQL(CREATE_TABLE_QUERY);

        CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS last_update (_id INTEGER PRIMARY KEY," +
                "tableName TEXT," +
                "email TEXT," +
                "lastModifyTimestamp DATE " +
                ")";
        database.execSQL(CREATE_TABLE_QUERY);

        // Queries must use the column name messageNuber exactly as it is written here and in the
        // upgrade copy.
        CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS advertising_badge (_id INTEGER PRIMARY KEY," +
                "cardId INTEGER," +
                "messageNuber INTEGER," +
                "email TEXT," +
                "lastModifyTimestamp DATE " +
                ")";
        database.execSQL(CREATE_TABLE_QUERY);

        // Apart from login and personal_data, this is the only table the upgrade does not drop.
        CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS stamp_configuration (_id INTEGER PRIMARY KEY," +
                "fkBeacon TEXT," +
                "ds TEXT," +
                "trim TEXT " +
                ")";
        database.execSQL(CREATE_TABLE_QUERY);
    }

    /**
     * Does nothing unless moving from version 3 or lower to exactly 4; for example, 2 to 4 runs
     * the branch, while 4 to 5 leaves every table as it was.
     */
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        if (oldVersion <= 3 && newVersion == 4) {
            // Set before any statement runs, so it reports true even if some drops or creates
            // fail.
            recreated = true;
            // The drops come first and discard every stored row of these seven tables; nothing is
            // copied into the recreated ones.
            String QUERY = "DROP TABLE IF EXISTS card";
            // Each statement has its own try, so a failure is printed and the remaining drops and
            // creates still run.
            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            // Rows in stamps are lost with the table, including any rows still marked by toSync.
            QUERY = "DROP TABLE IF EXISTS stamps";
            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            QUERY = "DROP TABLE IF EXISTS stamp_card";
            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            QUERY = "DROP TABLE IF EXISTS beacons";
            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            QUERY = "DROP TABLE IF EXISTS synchronization";
            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            QUERY = "DROP TABLE IF EXISTS last_update";
            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            QUERY = "DROP TABLE IF EXISTS advertising_badge";
            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            // Must stay identical to the card definition in onCreate; if the drop above failed, IF
            // NOT EXISTS keeps the old table with its old columns.
            QUERY = "CREATE TABLE IF NOT EXISTS card (_id INTEGER PRIMARY KEY," +
                    "cardid INTEGER," +
                    "email TEXT," +
                    "fkUser INTEGER," +
                    "fkBeacons TEXT," +
                    "description TEXT," +
                    "stampNumber INTEGER," +
                    "stampName TEXT," +
                    "deadline DATE," +
                    "company TEXT," +
                    "street TEXT," +
                    "phone TEXT," +
                    "webUrl TEXT," +
                    "latitude TEXT," +
                    "longitude TEXT," +
                    "color TEXT," +
                    "picture BLOB," +
                    "lastModifyTimestamp DATE," +
                    "advertisingDescription TEXT," +
                    "advertisingPicture BLOB," +
                    "lastModifyAdvertisingTimestamp DATE," +
                    "displayed TEXT," +
                    "advertisingPictureUrl TEXT," +
                    "pictureUrl TEXT " +
                    ")";

            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            // Mirror of the stamps definition in onCreate; change both together.
            QUERY = "CREATE TABLE IF NOT EXISTS stamps (_id INTEGER PRIMARY KEY," +
                    "stampId INTEGER," +
                    "email TEXT," +
                    "fkCard INTEGER," +
                    "fkUserCustomer INTEGER," +
                    "fkBeacon TEXT," +
                    "transactionTimestamp DATE," +
                    "toSync INTEGER " +
                    ")";

            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            // Mirror of the stamp_card definition in onCreate.
            QUERY = "CREATE TABLE IF NOT EXISTS stamp_card (_id INTEGER PRIMARY KEY," +
                    "stampCardId INTEGER," +
                    "email TEXT," +
                    "fkUserMerchant INTEGER," +
                    "fkCard INTEGER," +
                    "stampNumber INTEGER," +
                    "userStamps INTEGER," +
                    "completed TEXT," +
                    "deadline DATE," +
                    "completionTimestamp DATE," +
                    "lastUpdateTimestamp DATE " +
                    ")";
            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            // Mirror of the beacons definition in onCreate.
            QUERY = "CREATE TABLE IF NOT EXISTS beacons (_id INTEGER PRIMARY KEY," +
                    "beaconId INTEGER," +
                    "cardId INTEGER," +
                    "fkOperator INTEGER," +
                    "email TEXT," +
                    "mac TEXT," +
                    "uuid TEXT," +
                    "major TEXT," +
                    "minor TEXT " +
                    ")";

            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            // synchronization and last_update come back empty, so all stored sync times are gone
            // after the upgrade.
            QUERY = "CREATE TABLE IF NOT EXISTS synchronization (_id INTEGER PRIMARY KEY," +
                    "tableName TEXT," +
                    "email TEXT," +
                    "lastModifyTimestamp DATE " +
                    ")";
            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            QUERY = "CREATE TABLE IF NOT EXISTS last_update (_id INTEGER PRIMARY KEY," +
                    "tableName TEXT," +
                    "email TEXT," +
                    "lastModifyTimestamp DATE " +
                    ")";
            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            // Mirror of advertising_badge in onCreate, including the column name messageNuber.
            QUERY = "CREATE TABLE IF NOT EXISTS advertising_badge (_id INTEGER PRIMARY KEY," +
                    "cardId INTEGER," +
                    "messageNuber INTEGER," +
                    "email TEXT," +
                    "lastModifyTimestamp DATE " +
                    ")";
            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            // stamp_configuration was not dropped, so this creates it only if it is absent, and
            // any existing rows survive.
            QUERY = "CREATE TABLE IF NOT EXISTS stamp_configuration (_id INTEGER PRIMARY KEY," +
                    "fkBeacon TEXT," +
                    "ds TEXT," +
                    "trim TEXT " +
                    ")";
            try {
                database.execSQL(QUERY);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }
}
