// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper: android's helper does the
// work; a salted SHA-256 of the password, kept in the database, must match on every open.
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public abstract class SQLiteOpenHelper {

    private static final String KEY_TABLE = "cipher_key";

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private String password;
    private SQLiteDatabase current;

    public SQLiteOpenHelper(Context context, String name,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                // Runs on each open, before onCreate/onUpgrade, so a wrong password changes nothing.
                checkPassword(db, password);
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase database);

    public abstract void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        this.password = password;
        try {
            android.database.sqlite.SQLiteDatabase db = helper.getWritableDatabase();
            // An already open database is handed back by android's helper without onConfigure.
            checkPassword(db, password);
            return wrap(db);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        this.password = password;
        try {
            android.database.sqlite.SQLiteDatabase db = helper.getReadableDatabase();
            checkPassword(db, password);
            return wrap(db);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (current == null || current.db != db) {
            current = new SQLiteDatabase(db);
        }
        return current;
    }

    /** Keys a database that has no key yet; throws SQLiteException when the password differs. */
    private static void checkPassword(android.database.sqlite.SQLiteDatabase db, String password) {
        byte[] secret = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
        // This cipher_key table lives in the app's own database and shows in its schema, which
        // SQLCipher never adds. The password is matched against a stored hash rather than used to
        // decrypt the file.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + KEY_TABLE + " (salt BLOB, hash BLOB)");
        try (Cursor cursor = db.rawQuery("SELECT salt, hash FROM " + KEY_TABLE, null)) {
            if (cursor.moveToFirst()) {
                if (!MessageDigest.isEqual(cursor.getBlob(1), hash(cursor.getBlob(0), secret))) {
                    throw new SQLiteException("file is not a database");
                }
                return;
            }
        }
        // An existing database without the key table takes whatever password comes first, whereas
        // SQLCipher fails to open a plaintext file with a non-empty password.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        db.execSQL("INSERT INTO " + KEY_TABLE + " (salt, hash) VALUES (?, ?)",
                new Object[]{salt, hash(salt, secret)});
    }

    private static byte[] hash(byte[] salt, byte[] secret) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(secret);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
