/*
 * Wraps the SQLite file teldalia.db to count rows of the tracks table whose json text contains a
 * given string. A synchronized companion getInstance hands out one shared instance, which opens
 * the file and ensures the table in its init block. Lookups reopen the handle if close() ran
 * earlier.
 */
package ru.teldalia

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.io.IOException

class DatabaseHelper(context: Context) {
    companion object {
        var instance: DatabaseHelper? = null

        @Synchronized
        fun getInstance(context: Context): DatabaseHelper {
            if (instance == null) {
                instance = DatabaseHelper(context)
            }
            return instance!!
        }
    }

    private var ctx: Context;
    private var sqliteDatabase: SQLiteDatabase;

    init {
        this.ctx = context;

        Log.e("DatabaseHelper", "Ok. Create database!!!");
        sqliteDatabase = getDatabase(context);
    }

    private fun getDatabase(context: Context): SQLiteDatabase {
        val sqlite = context.getDatabasePath("teldalia.db")
        val database = SQLiteDatabase.openDatabase(sqlite.path, null, SQLiteDatabase.CREATE_IF_NECESSARY)
        // The Flutter side writes the tracks; a fresh install has no table yet.
        database.execSQL("create table if not exists tracks (json text)")
        return database
    }

    fun close() {
        Log.e("DatabaseHelper", "Ok. Close database");

        sqliteDatabase.close();
    }

    fun isTrackAlreadyAdded(track: String): Int {
        try {
            if (!sqliteDatabase.isOpen) {
                sqliteDatabase = getDatabase(ctx)
            }

            // LIKE with %...% is a substring test over the whole json text, so a code also counts
            // when it appears inside a longer value.
            val cursor: Cursor? =
                sqliteDatabase.rawQuery("select * from tracks where json like ?", arrayOf("%$track%"));

            if (cursor == null || cursor.isClosed) {
                Log.e("DatabaseHelper", "Pointer already closed.")

                return -1;
            }

            val rowsCount = cursor.count;

            cursor.close();

            return rowsCount;
        } catch (e: IOException) {

            DoAsync.sendLogToServer(Log.getStackTraceString(e), "DatabaseHelper")
        } catch (e: IllegalStateException) {

            DoAsync.sendLogToServer(Log.getStackTraceString(e), "DatabaseHelper")
        }

        // -1 marks a failed lookup, which callers treat as not found.
        return -1;
    }

}
