/*
 * Declares a key-value storage contract. Entries sit in partitions picked by a ColorBoxes value
 * and are read and written as strings, byte arrays or arbitrary objects. Plain-text and sigfile
 * entries take a key alone, with no box. Every accessor suspends, while initialize and preload do
 * not.
 */
package com.belnevio.sse.core.storage

import android.content.SharedPreferences

interface ISecureStorage {

    fun initialize()


    fun preload()


    /**
     * When the caller omits defaultValue it is null, so the result type stays nullable.
     */
    suspend fun getString(colorBox: ColorBoxes, key: String, defaultValue: String? = null): String?


    suspend fun putString(colorBox: ColorBoxes, key: String, value: String)


    suspend fun getBytes(colorBox: ColorBoxes, key: String, defaultValue: ByteArray? = null): ByteArray?


    suspend fun putBytes(colorBox: ColorBoxes, key: String, value: ByteArray)


    suspend fun <T : Any> getObject(colorBox: ColorBoxes, key: String): T?


    suspend fun putObject(colorBox: ColorBoxes, key: String, value: Any)


    suspend fun remove(colorBox: ColorBoxes, key: String)


    suspend fun exists(colorBox: ColorBoxes, key: String): Boolean


    /**
     * Returns a SharedPreferences for the given box, which callers can use beside the typed
     * accessors.
     */
    suspend fun getBox(colorBox: ColorBoxes): SharedPreferences


    suspend fun clear(colorBox: ColorBoxes)


    suspend fun destroy()


    suspend fun getPlainText(key: String, defaultValue: String? = null): String?


    suspend fun putPlainText(key: String, value: String)


    suspend fun removePlainText(key: String)


    suspend fun getSigfile(key: String, defaultValue: String? = null): String?


    suspend fun putSigfile(key: String, value: String)


    suspend fun removeSigfile(key: String)
}
