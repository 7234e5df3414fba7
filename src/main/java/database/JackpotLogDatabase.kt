/*
 * Lazily opens one SQLite database of pending logs for the whole process from NNG.context, so
 * NNG.init must run first; callers synchronize on the shared lock to keep writes serialized.
 */
package database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.nng.NNG
import com.google.gson.reflect.TypeToken
import logging.Logger

/**
 * The collected Jackpot logs: galtalin_table holds each log's JSON and its status (0 collected,
 * 1 being sent).
 */
class JackpotLogDatabase private constructor(context: Context) {
    val lock = Any()
    val columns = arrayOf("_id", "log", "status")
    /**
     * AUTOINCREMENT ids only grow, so ascending _id order is insertion order, oldest first.
     */
    val orderBy = "_id ASC"

    val helper: SQLiteOpenHelper = object : SQLiteOpenHelper(context, "galtalin.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE galtalin_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT, status INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    companion object {
        val logger = Logger.getLogger("JackpotLogDatabase")

        val instance: JackpotLogDatabase by lazy { JackpotLogDatabase(NNG.context) }
    }
}

/** The Gson type of one log: a JSON object as a map. */
class JackpotLogListType : TypeToken<Map<String, Any>>()
