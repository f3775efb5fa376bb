/*
 * Keeps one stored identifier in a local SQLite table and serves that table read-only through a
 * content provider. onCreate opens the database through MeshDBHelper and compiles insert,
 * select-first-row and delete-all statements into companion fields shared by every instance.
 * safeGetGdisFromLocalDB and safePutGdisToLocalDB rely on those statements, so they only do work
 * after onCreate has run; before that, the statements are null and the calls return null or do
 * nothing. A write deletes every row before inserting, and query returns a cursor over the whole
 * table.
 */
package com.belnevio

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDoneException
import android.database.sqlite.SQLiteStatement
import android.net.Uri
import com.belnevio.sse.ext.bio

class MeshProvider : ContentProvider() {

    companion object {
        // Counters only read and written by the arithmetic checks in this class; they never change a result.
        @JvmField
        var flagOne = 1
        @JvmField
        var flagTwo = 2
        @JvmField
        var flagThree = 58
        @JvmField
        var flagFour = 0
        @JvmField
        var companionFlagOne = 2
        @JvmField
        var companionFlagTwo = 66
        @JvmField
        var companionFlagThree = 1
        @JvmField
        var companionFlagFour = 0
        private const val MESH_DATA = 100

        /**
         * Built lazily, so the matcher is first created when getType runs.
         */
        private val sUriMatcher: UriMatcher by lazy { buildUriMatcher() }
        /**
         * Set only by onCreate and held in the companion, so later provider instances replace the
         * helper and statements that earlier ones set.
         */
        private var mOpenHelper: MeshDBHelper? = null
        private var insertStatement: SQLiteStatement? = null
        private var selectStatement: SQLiteStatement? = null
        private var deleteStatement: SQLiteStatement? = null

        init {
            // With the starting values, (1 + 58) * 58 = 3422, which is even, so the remainder 0
            // equals flagFour 0 and the branch is skipped.
            if ((flagOne + flagThree) * flagThree % getValue2() != flagFour) {
                flagThree = getValue63()
                flagFour = getValue63()
            }

            try {
                // The exception is caught at once, so once init finishes flagThree is 63 whatever
                // the branch above did.
                throw NullPointerException()
            } catch (e: Exception) {
                flagThree = 63
            }
        }

        private fun buildUriMatcher(): UriMatcher {
            // Passing -1 makes the root and any unregistered URI match -1, so only the table path
            // yields MESH_DATA.
            val matcher = UriMatcher(-1)

            matcher.addURI(MeshContract.CONTENT_AUTHORITY, MeshContract.TABLE_NAME, MESH_DATA)

            return matcher
        }

        /**
         * Returns the first column of the table's first row, or null if the table is empty, the
         * statement is missing or the query throws.
         */
        internal fun safeGetGdisFromLocalDB(): String? {
            val result: String?
            try {
                // simpleQueryForString throws SQLiteDoneException when no row exists, and that
                // case is reported as null without calling bio.
                result = selectStatement?.simpleQueryForString()
            } catch (e: SQLiteDoneException) {
                return null
            } catch (e: Exception) {
                e.bio()
                return null
            }

            // (1 + 66) * 66 = 4422, which is even, so the remainder is 0 and the branch is
            // skipped.
            if ((companionFlagThree + companionFlagTwo) * companionFlagTwo % companionFlagOne != getCompanionValue0()) {
                val x = getCompanionValue33()
                if ((companionFlagThree + x) * x % companionFlagOne != 0) {
                    companionFlagTwo = getCompanionValue33()
                    companionFlagFour = getCompanionValue33()
                }
                companionFlagTwo = getCompanionValue33()
                companionFlagFour = 69
            }
            return result
        }


        /**
         * Replaces the table's contents with the single value id.
         */
        internal fun safePutGdisToLocalDB(id: String) {
            if ((companionFlagThree + companionFlagTwo) * companionFlagTwo % getCompanionValue2() != 0) {
                companionFlagTwo = getCompanionValue33()
                companionFlagFour = getCompanionValue33()
            }
            try {
                // Clearing the table first means this path leaves at most one row behind.
                deleteStatement?.executeUpdateDelete()
                // The insert statement has one placeholder, so the row it writes holds id as its
                // only value.
                insertStatement?.bindString(1, id)
                insertStatement?.let {
                    if ((companionFlagThree + companionFlagTwo) * companionFlagTwo % companionFlagOne != 0) {
                        companionFlagTwo = getCompanionValue33()
                        companionFlagFour = getCompanionValue33()
                    }
                    it.executeInsert()
                }
            } catch (e: Exception) {
                // Any failure is passed to bio and not rethrown. If the delete succeeded and the
                // insert failed, the table is left empty.
                e.bio()
            }

        }

        @JvmStatic
        fun getValue63(): Int {
            return 63
        }

        @JvmStatic
        fun getValue2(): Int {
            return 2
        }

        @JvmStatic
        fun getValue1(): Int {
            return 1
        }

        @JvmStatic
        fun getValue0(): Int {
            return 0
        }

        @JvmStatic
        fun getCompanionValue0(): Int {
            return 0
        }

        @JvmStatic
        fun getCompanionValue2(): Int {
            return 2
        }

        @JvmStatic
        fun getCompanionValue33(): Int {
            return 33
        }
    }

    /**
     * Ignores its arguments and reports 0 rows deleted, so clients cannot remove data through the
     * provider.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        if ((flagOne + flagThree) * flagThree % flagTwo != 0) {
            flagThree = getValue63()
            flagFour = getValue63()
        }

        val x = getValue63()
        // x is 63, (1 + 63) * 63 = 4032, which is even, so neither flag is reassigned.
        if ((flagOne + x) * x % getValue2() != 0) {
            flagThree = 18
            flagFour = 47
        }

        return 0
    }

    /**
     * Returns CONTENT_DIR_TYPE only for the registered table URI and null for every other URI.
     */
    override fun getType(uri: Uri): String? {
        try {
            val match = sUriMatcher.match(uri)
            if (match == MESH_DATA) {
                return MeshContract.CONTENT_DIR_TYPE
            }
        } catch (e: Exception) {
            e.bio()
            return null
        }

        if ((flagOne + flagThree) * flagThree % flagTwo != 0) {
            flagThree = 22
            flagFour = 22
        }

        return null
    }

    /**
     * Stores nothing and returns null, so writes go only through safePutGdisToLocalDB.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {

        if ((flagOne + flagThree) * flagThree % flagTwo != flagFour) {
            val x = getValue63()
            flagThree = x
            if ((flagOne + x) * x % flagTwo != 0) {
                flagThree = 84
                flagFour = getValue63()
            }
            flagFour = 94
        }

        return null
    }

    /**
     * Returns true even when there is no context. In that case the database and all three
     * statements stay null.
     */
    override fun onCreate(): Boolean {
        context?.let { mOpenHelper = MeshDBHelper(it) }
        val db: SQLiteDatabase? = mOpenHelper?.readableDatabase
        insertStatement = db?.compileStatement("INSERT INTO " + MeshContract.TABLE_NAME + " VALUES (?)")

        selectStatement = if (db == null) {
            null
        } else {
            if ((flagOne + flagThree) * flagThree % flagTwo != flagFour) {
                flagThree = getValue63()
                flagFour = 22
            }

            // LIMIT 1 is what makes the select return a single row for simpleQueryForString.
            db.compileStatement("SELECT * FROM " + MeshContract.TABLE_NAME + " LIMIT 1")
        }

        deleteStatement = if(db == null) {
            if ((flagOne + flagThree) * flagThree % flagTwo != 0) {
                flagThree = getValue63()
                flagFour = getValue63()
            }
            null
        } else {
            db.compileStatement("DELETE FROM " + MeshContract.TABLE_NAME)
        }

        return true
    }

    /**
     * Ignores the URI, projection, selection and sort order and returns every column of every row.
     * It returns null if the helper is missing or the query throws.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        if((getValue1() + flagThree) * flagThree % getValue2() != getValue0()) {
            flagThree = getValue63()
            flagFour = getValue63()
        }
        try{
            return mOpenHelper?.readableDatabase?.query(MeshContract.TABLE_NAME, null, null, null, null, null, null)

        } catch (e: Exception) {
            e.bio()
        }

        if ((flagOne + flagThree) * flagThree % flagTwo != flagFour) {
            flagThree = getValue63()
            flagFour = 80
        }

        return null
    }

    /**
     * Changes nothing and always reports 0 updated rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        if ((flagOne + flagThree) * flagThree % flagTwo != 0) {
            flagThree = getValue63()
            flagFour = 62
        }

        val x = getValue63()
        if ((flagOne + x) * x % flagTwo != 0) {
            flagThree = 60
            flagFour = 85
        }

        return 0
    }
}
