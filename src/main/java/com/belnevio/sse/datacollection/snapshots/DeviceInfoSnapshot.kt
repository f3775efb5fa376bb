package com.belnevio.sse.datacollection.snapshots

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Environment
import android.os.StatFs

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.DeviceInfoModel
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.canInstallNonMarketApps
import com.belnevio.sse.ext.iNetAddress
import com.belnevio.sse.ext.stripIsoControlChars
import com.belnevio.sse.ext.toInBoolean

import app.telemetry.RotatingRng
import app.telemetry.SplitMixRng
import app.telemetry.StateMixer
import app.telemetry.StringDecryptor
import app.telemetry.XorRng

import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

object DeviceInfoSnapshot : ISnapshot {
    override fun getSnapshotType(): Snapshots = Snapshots.DEVICE_INFO

    override fun capture(): ModelListWrapper<DeviceInfoModel> {
        val list = ArrayList<DeviceInfoModel>()

        val previewApiLevel = Build.VERSION.PREVIEW_SDK_INT
        val securityPatchLevel = Build.VERSION.SECURITY_PATCH
        val context = MMECore.instance.appContext

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Resolved by reflection; the target's own exceptions are rethrown unwrapped
        val packageManager = (try {
            Class.forName(
                StringDecryptor.decrypt(
                    "",
                    (SplitMixRng.nextInt() xor 0x7c6a69b7).toChar(),
                    (RotatingRng.nextInt() xor 0x373f9291).toChar(),
                    (RotatingRng.nextInt() xor 0x373f923b).toChar()
                )
            ).getMethod(
                StringDecryptor.decrypt(
                    "",
                    (StateMixer.nextInt() xor 0x10b1324e).toChar(),
                    (SplitMixRng.nextInt() xor 0x7c6a69e4).toChar(),
                    (XorRng.nextInt() xor 0xde1d0976.toInt()).toChar()
                )
            ).invoke(context)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }) as PackageManager

        var iNetAddress: String? = null
        var installTime = 0L
        var updateTime = 0L
        var sideloaded = false
        try {
            iNetAddress = context.iNetAddress?.toString()?.substring(1).stripIsoControlChars()
            val packageInfo = packageManager.getPackageInfo(MMECore.instance.appContext.packageName, 0)
            installTime = packageInfo.firstInstallTime
            try {
                updateTime = packageInfo.lastUpdateTime

                if (packageInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                    sideloaded = false
                } else {
                    val installerPackageName =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                            ((try {
                                Class.forName(
                                    StringDecryptor.decode(
                                        "",
                                        (XorRng.nextInt() xor 0xde1d0976.toInt()).toChar(),
                                        (RotatingRng.nextInt() xor 0x373f9230).toChar()
                                    )
                                ).getMethod(
                                    StringDecryptor.decrypt(
                                        "",
                                        (XorRng.nextInt() xor 0xde1d09f2.toInt()).toChar(),
                                        (RotatingRng.nextInt() xor 0x373f926d).toChar(),
                                        (RotatingRng.nextInt() xor 0x373f9238).toChar()
                                    )
                                ).invoke(MMECore.instance.appContext)
                            } catch (e: InvocationTargetException) {
                                throw e.cause!!
                            }) as PackageManager).getInstallSourceInfo(packageInfo.packageName).installingPackageName
                        else ((try {
                            Class.forName(
                                StringDecryptor.decode(
                                    "",
                                    (XorRng.nextInt() xor 0xde1d09bc.toInt()).toChar(),
                                    (SplitMixRng.nextInt() xor 0x7c6a69e1).toChar()
                                )
                            ).getMethod(
                                StringDecryptor.decode(
                                    "",
                                    (XorRng.nextInt() xor 0xde1d0950.toInt()).toChar(),
                                    (SplitMixRng.nextInt() xor 0x7c6a69e2).toChar()
                                )
                            ).invoke(MMECore.instance.appContext)
                        } catch (e: InvocationTargetException) {
                            throw e.cause!!
                        }) as PackageManager).getInstallerPackageName(packageInfo.packageName)

                    sideloaded = (installerPackageName == null)
                }
            } catch (e: Exception) {
                e.bio()
            }
        } catch (e: Exception) {
            e.bio()
        }
        val deviceSecure = try {
            ((context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.isKeyguardSecure ?: false)
                .toInBoolean()
        } catch (e: Exception) {
            e.bio()
            "FALSE"
        }

        val c = Calendar.getInstance()
        val tz: TimeZone = TimeZone.getDefault()

        val deviceId = (Build.ID).stripIsoControlChars()

        val inDaylightTime: Boolean = tz.inDaylightTime(c.time)

        // Offsets in minutes; the second one includes daylight saving when it is in effect
        val rawOffset = tz.rawOffset / 60000
        val tzOffset = rawOffset + if (inDaylightTime) (tz.dstSavings / 60000) else 0
        val isDaylightTime = tz.useDaylightTime()

        val musicVolume = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            audioManager?.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY) else null

        val soc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else null
        val socManufacturer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MANUFACTURER else null

        val board = Build.BOARD.stripIsoControlChars()
        val brand = Build.BRAND.stripIsoControlChars()
        val display = Build.DISPLAY.stripIsoControlChars()
        val device = Build.DEVICE.stripIsoControlChars()
        val fingerprint = Build.FINGERPRINT.stripIsoControlChars()
        val model = Build.MODEL.stripIsoControlChars()
        val manufacturer = Build.MANUFACTURER.stripIsoControlChars()
        val product = Build.PRODUCT.stripIsoControlChars()
        val androidVersion = Build.VERSION.RELEASE.stripIsoControlChars()
        val apiVersionStr = Build.VERSION.SDK_INT.toString()

        val bootloader = Build.BOOTLOADER

        val buildHardware = Build.HARDWARE
        val buildTags = Build.TAGS
        val buildTime = Build.TIME
        val buildType = Build.TYPE
        val buildUser = Build.USER

        val codeName = Build.VERSION.CODENAME
        val androidId = Build.VERSION.INCREMENTAL

        val installNonMarketApps = MMECore.instance.appContext.canInstallNonMarketApps().toString()

        val availableDiskSpace = calculateDiskSpace().toString()

        val alarmVolume = audioManager?.getStreamVolume(AudioManager.STREAM_ALARM)
        val notificationVolume = audioManager?.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
        val mediaVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        val ringVolume = audioManager?.getStreamVolume(AudioManager.STREAM_RING)
        val systemVolume = audioManager?.getStreamVolume(AudioManager.STREAM_SYSTEM)
        val dtmfVolume = audioManager?.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        val isSpeakerPhoneOn = audioManager?.isMusicActive

        list.add(
            DeviceInfoModel(
                isDaylightTime,
                inDaylightTime,
                rawOffset,
                tzOffset,
                androidVersion,
                apiVersionStr,
                board,
                brand,
                device,
                display,
                fingerprint,
                model,
                manufacturer,
                product,
                soc,
                socManufacturer,
                iNetAddress,
                deviceId,
                deviceId,
                totalDiskSpace = availableDiskSpace,
                unknownSourcesEnabled = installNonMarketApps,
                lockScreenEnabled = deviceSecure,
                bootloader = bootloader,
                hardware = buildHardware,
                tags = buildTags,
                time = buildTime,
                type = buildType,
                user = buildUser,
                codename = codeName,
                incremental = androidId,
                previewSdkInt = previewApiLevel,
                securityPatch = securityPatchLevel,
                firstTimeInstall = installTime,
                lastUpdateTime = updateTime,
                parentAppSideLoaded = sideloaded,
                alarmVolume = alarmVolume,
                notificationVolume = notificationVolume,
                musicVolume = mediaVolume,
                ringVolume = ringVolume,
                systemVolume = systemVolume,
                voiceCallVolume = dtmfVolume,
                accessibilityVolume = musicVolume,
                isMusicActive = isSpeakerPhoneOn
            )
        )
        return ModelListWrapper(list)
    }

    private fun calculateDiskSpace(): Long {
        return try {
            val stat = StatFs(Environment.getDataDirectory().absolutePath)
            val availableBlocks = stat.blockCountLong
            val blockSize = stat.blockSizeLong
            (availableBlocks * blockSize) / (1024 * 1024)
        } catch (e: Exception) {
            0L
        }
    }

}
