/*
 * Opens an SQLite database of events, each row holding a name, an optional blob payload and a
 * millisecond timestamp. The table is created on first open and rebuilt whenever the version
 * rises.
 */
package app.download.media

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class EventsDatabaseHelper(context: Context, name: String, version: Int) :
    SQLiteOpenHelper(context, name, null, version) {

    override fun onCreate(db: SQLiteDatabase) {
        // Because _id is declared INTEGER PRIMARY KEY, it aliases SQLite's rowid, so an insert
        // that leaves it out gets an id assigned.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, payload BLOB, timestamp_ms INTEGER NOT NULL)")
    }

    // Events are a send queue, not user data: an old schema is dropped rather than migrated.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS events")
        onCreate(db)
    }

    companion object {
        const val SCHEMA_VERSION = 1
    }
}
