// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException: the error of the stand-in
// database, also raised when a database is opened with another password than its own.
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
