package com.belnevio.sse.core.ids

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.belnevio.MeshProvider
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import app.telemetry.RotatingRng
import app.telemetry.SplitMixRng
import app.telemetry.StateMixer
import app.telemetry.StringDecryptor
import app.telemetry.XorRng
import java.lang.reflect.InvocationTargetException
import java.util.UUID

internal object GdisIdImpl : IDeviceId {
    private var cachedId: String? = null

    private val gdisStorageKey = "a_gdisID"
    override fun getStorageKey(): String = gdisStorageKey

    @SuppressLint("QueryPermissionsNeeded")
    override fun id(): String {
        var gdisId = MeshProvider.safeGetGdisFromLocalDB()
        if (gdisId == null) {
            run search@{
                val context: Context
                val intent: Intent
                try {
                    context = MMECore.instance.appContext
                    intent = Intent("", null)
                } catch (e: Exception) {
                    e.bio()
                    return@search
                }
                // The getter is resolved reflectively; a failed lookup is not caught here
                val getPackageManager = Class.forName(
                    StringDecryptor.decodeWithThreeKeys(
                        "",
                        (RotatingRng.nextInt() xor 0x7c6a69cb).toChar(),
                        (SplitMixRng.nextInt() xor 0xde1d096c.toInt()).toChar(),
                        (RotatingRng.nextInt() xor 0x7c6a69e6).toChar()
                    )
                ).getMethod(
                    StringDecryptor.decodeWithTwoKeys(
                        "",
                        (StateMixer.nextInt() xor 0x10b132e4).toChar(),
                        (XorRng.nextInt() xor 0x373f9238).toChar()
                    )
                )
                val packageManagerObject: Any?
                try {
                    packageManagerObject = try {
                        getPackageManager.invoke(context)
                    } catch (e: InvocationTargetException) {
                        throw e.cause!!
                    }
                } catch (e: Exception) {
                    e.bio()
                    return@search
                }
                val pm = packageManagerObject as PackageManager

                try {
                    val resolveInfo = pm.queryIntentActivities(intent, 0)

                    for (info in resolveInfo) {
                        try {
                            val found = context.contentResolver.query(
                                Uri.parse("content://${info.activityInfo.packageName}.provider/mesh"),
                                arrayOf(),
                                null,
                                null,
                                null
                            )?.use { cursor ->
                                if (cursor.moveToNext()) {
                                    gdisId = cursor.getString(0)
                                    true
                                } else {
                                    false
                                }
                            }
                            if (found == true) break
                        } catch (e: Exception) {
                            e.bio()
                        }
                    }
                } catch (e: Exception) {
                    e.bio()
                }
            }
        }

        if (gdisId == null) {
            gdisId = java.util.UUID.randomUUID().toString()
        }

        cachedId = gdisId
        MeshProvider.safePutGdisToLocalDB(gdisId!!)
        return gdisId!!
    }

    override fun idOrNull(): String? = id() // GDIS generates its own ID if not found, so it's never null here
    override fun idFromCache(): String? = cachedId ?: id()
    override fun idFromCacheOrNull(): String? = cachedId ?: idOrNull()
}
