/*
 * Creates and rebuilds the local "mesh.db" SQLite store at schema version 12, which holds one
 * table of non-null text identifiers named by MeshContract. The CREATE statement is built once
 * when the companion initializes. Both onCreate and onUpgrade go through it, and onUpgrade first
 * drops the table. Around these steps the companion's public mutable counters are recomputed and
 * may be reset to fixed values, and every instance shares that state.
 */
package com.belnevio

import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.belnevio.sse.ext.bio

public class MeshDBHelper(context: Context) : SQLiteOpenHelper(context, "mesh.db", null, 12) {
    public companion object {
        // Check state that is recomputed around the database operations.
        @JvmField
        public var stateValue: Int = 48
        @JvmField
        public var stepBase: Int = 1
        @JvmField
        public var stepModulus: Int = 2
        @JvmField
        public var checkValue: Int = 0
        /**
         * Companion properties initialize in declaration order, so the counters above already hold
         * their starting values when this runs.
         */
        private val createTableSql = getCreateTable()

        @JvmStatic
        public fun reseedValue(): Int {
            return 59
        }

        @JvmStatic
        public fun defaultModulus(): Int {
            return 2
        }

        @JvmStatic
        public fun zeroValue(): Int {
            return 0
        }

        @JvmStatic
        public fun oneValue(): Int {
            return 1
        }

        private fun getCreateTable(): String {
            // With the starting values, (1 + 48) * 48 = 2352 and 2352 % 2 = 0, which equals
            // checkValue, so no reset happens.
            if ((stepBase + stateValue) * stateValue % defaultModulus() != checkValue) {
                stateValue = reseedValue()
                checkValue = reseedValue()
            }

            val sql = "CREATE TABLE ${MeshContract.TABLE_NAME}(${MeshContract.IDENTIFIER} TEXT NOT NULL);"

            if ((oneValue() + stateValue) * stateValue % stepModulus != 0) {
                stateValue = reseedValue()
                checkValue = reseedValue()
            }

            return sql
        }
    }

    /**
     * Runs the cached CREATE statement. A null database does nothing, and any failure is passed to
     * bio() rather than thrown.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        if (db == null) {
            return
        }

        val sql = createTableSql

        if ((stepBase + stateValue) * stateValue % stepModulus != zeroValue()) {
            if ((stepBase + stateValue) * stateValue % defaultModulus() != checkValue) {
                stateValue = reseedValue()
                checkValue = reseedValue()
            }

            stateValue = reseedValue()
            checkValue = 22
        }
        try {
            db.execSQL(sql)
        }
        catch (ex: Exception) {
            ex.bio()
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (db == null) {
            return
        }

        try {
            // Every upgrade discards all stored rows before recreating the table, whatever the old
            // and new versions are.
            db.execSQL("DROP TABLE IF EXISTS " + MeshContract.TABLE_NAME)
            // sqlite_sequence exists only once some table has used AUTOINCREMENT; mesh never has.
            if (DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", arrayOf("table", "sqlite_sequence")) > 0) {
                db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + MeshContract.TABLE_NAME + "'")
            }
            onCreate(db)
        }
        catch (ex: Exception) {
            ex.bio()
            // Returning here leaves the counters untouched when the drop or the recreate failed.
            return
        }

        if ((stepBase + stateValue) * stateValue % stepModulus != 0) {
            stateValue = reseedValue()
            checkValue = 17
        }
    }
}
