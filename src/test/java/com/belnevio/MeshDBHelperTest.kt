package com.belnevio

import com.solletor.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class MeshDBHelperTest {

    @Test
    fun upgradeRebuildsTheEmptyMeshTable() {
        val db = MeshDBHelper(RuntimeEnvironment.getApplication()).writableDatabase
        db.execSQL("INSERT INTO mesh VALUES (?)", arrayOf<Any>("id-1"))

        MeshDBHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 12, 13)

        db.rawQuery("SELECT COUNT(*) FROM mesh", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
    }
}
