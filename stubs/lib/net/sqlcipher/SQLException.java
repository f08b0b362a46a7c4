/*
 * Stand-in for SQLCipher for Android's SQLException (net.sqlcipher, 3.5.9): the served AAR only
 * runs with its native library, which a JVM test host cannot load, so the app's database goes
 * through android.database.sqlite instead. Thrown by SQLiteDatabase.execSQL when the SQL fails.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException(String message) {
        super(message);
    }
}
