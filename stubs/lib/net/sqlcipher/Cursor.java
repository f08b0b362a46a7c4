/*
 * Stand-in for SQLCipher for Android's Cursor (net.sqlcipher, 3.5.9): the served AAR only runs with
 * its native library, which a JVM test host cannot load. The cursors come from
 * android.database.sqlite (see database.SQLiteDatabase).
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
