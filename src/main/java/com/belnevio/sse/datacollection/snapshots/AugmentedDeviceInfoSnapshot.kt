package com.belnevio.sse.datacollection.snapshots

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.StatFs
import android.provider.Settings

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.AugmentedDeviceInfo
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.canInstallNonMarketApps
import com.belnevio.sse.ext.detectCustomRom
import com.belnevio.sse.ext.detectMockLocation
import com.belnevio.sse.ext.toInBoolean

import app.telemetry.RotatingRng
import app.telemetry.SplitMixRng
import app.telemetry.StateMixer
import app.telemetry.StringDecryptor
import app.telemetry.XorRng

import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.InvocationTargetException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

object AugmentedDeviceInfoSnapshot : ISnapshot {

    private val knoxPattern = Pattern.compile("")

    override fun capture(): IDataModel {
        return captureAugmented()
    }

    fun captureAugmented(): ModelListWrapper<AugmentedDeviceInfo> {
        val context = MMECore.instance.appContext
        val contentResolver = context.contentResolver

        try {
            val currentLocale = Locale.getDefault()
            val autoTime = Settings.Global.getInt(contentResolver, Settings.Global.AUTO_TIME,0).toInBoolean()
            val autoTimeZone = Settings.Global.getInt(contentResolver, Settings.Global.AUTO_TIME_ZONE,0).toInBoolean()
            val adbEnabled = Settings.Global.getInt(contentResolver, Settings.Global.ADB_ENABLED,0).toInBoolean()
            var dataRoaming = Settings.Global.getString(contentResolver, Settings.Global.DATA_ROAMING)
                ?.replace(",0","")
                ?.replace(",1","")

            val airplaneModeOn = Settings.Global.getString(contentResolver, Settings.Global.AIRPLANE_MODE_ON)
            val airplaneModeRadios = Settings.Global.getString(contentResolver, Settings.Global.AIRPLANE_MODE_RADIOS)
            val alwaysFinishActivities = Settings.Global.getString(contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES)
            val animatorDurationScale = Settings.Global.getString(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE)
            val developmentSettingsEnabled = Settings.Global.getString(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED)
            val httpProxy = Settings.Global.getString(contentResolver, Settings.Global.HTTP_PROXY)

            val networkPreference = Settings.Global.getString(contentResolver, Settings.Global.NETWORK_PREFERENCE)
            val stayOnWhilePluggedIn = Settings.Global.getString(contentResolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN)
            val transitionAnimationScale = Settings.Global.getString(contentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE)
            val usbMassStorageEnabled = Settings.Global.getString(contentResolver, Settings.Global.USB_MASS_STORAGE_ENABLED)
            val useGoogleMail = Settings.Global.getString(contentResolver, Settings.Global.USE_GOOGLE_MAIL)

            // Total size of the filesystem holding the app's data directory.
            var totalBytes = 0L
            try {
                val parentDir = context.filesDir.parent
                totalBytes = StatFs(parentDir).totalBytes
            } catch (_: Exception) {
                // total stays 0
            }

            val locationMode = Settings.Secure.getString(contentResolver, Settings.Secure.LOCATION_MODE)
            val skipFirstUseHints = Settings.Secure.getString(contentResolver, Settings.Secure.SKIP_FIRST_USE_HINTS)

            val currentTimeMillis = System.currentTimeMillis()
            // Methods are resolved reflectively; an InvocationTargetException is unwrapped to its cause.
            val offsetMethod = Class.forName(StringDecryptor.decodeWithThreeKeys("",
                (SplitMixRng.nextInt() xor 0x7c6a692c).toChar(), (SplitMixRng.nextInt() xor 0x7c6a698b).toChar(),
                (StateMixer.nextInt() xor 0x10b1325b).toChar()))
                .getMethod(StringDecryptor.decodeWithThreeKeys("", (SplitMixRng.nextInt() xor 0x7c6a69a9).toChar(),
                    (XorRng.nextInt() xor 0xde1d09f1.toInt()).toChar(), (XorRng.nextInt() xor 0xde1d0975.toInt()).toChar()))
            val offsetMillis = (try {
                offsetMethod.invoke(null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }) as Long
            val sildDiff = currentTimeMillis - offsetMillis
            val lastBootDateString = try {
                val bootDate = Date(sildDiff)
                val bootDateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", currentLocale)
                bootDateFormatter.format(bootDate)
            } catch (ignored : Exception) {
                null
            }

            val packageManagerMethod = Class.forName(StringDecryptor.decodeWithThreeKeys("",
                (SplitMixRng.nextInt() xor 0x7c6a6984).toChar(), (XorRng.nextInt() xor 0xde1d0929.toInt()).toChar(),
                (RotatingRng.nextInt() xor 0x373f923f).toChar()))
                .getMethod(StringDecryptor.decodeWithTwoKeys("",
                    (SplitMixRng.nextInt() xor 0x7c6a6977).toChar(), (XorRng.nextInt() xor 0xde1d0972.toInt()).toChar()))
            var versionName : String? = null
            var installerPackageName : String? = null
            try{
                val packageManager = (try {
                    packageManagerMethod.invoke(context)
                } catch (e: InvocationTargetException) {
                    throw e.cause!!
                }) as PackageManager
                packageManager.getPackageInfo(context.packageName, 0).apply {
                    versionName = this.versionName
                    if ((this.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                        installerPackageName =  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            val installSourceManagerMethod = Class.forName(StringDecryptor.decodeWithThreeKeys("",
                                (XorRng.nextInt() xor 0xde1d09f7.toInt()).toChar(),
                                (StateMixer.nextInt() xor 0x10b132f0).toChar(),
                                (SplitMixRng.nextInt() xor 0x7c6a69e4).toChar()))
                                .getMethod(StringDecryptor.decodeWithThreeKeys("",
                                    (XorRng.nextInt() xor 0xde1d0947.toInt()).toChar(),
                                    (XorRng.nextInt() xor 0xde1d0932.toInt()).toChar(),
                                    (StateMixer.nextInt() xor 0x10b1325f).toChar()))
                            val installSourceManager = (try {
                                installSourceManagerMethod.invoke(context)
                            } catch (e: InvocationTargetException) {
                                throw e.cause!!
                            }) as PackageManager
                            installSourceManager.getInstallSourceInfo(packageName).installingPackageName
                        } else {
                            val installerManagerMethod = Class.forName(StringDecryptor.decodeWithThreeKeys("",
                                (XorRng.nextInt() xor 0xde1d09e0.toInt()).toChar(),
                                (RotatingRng.nextInt() xor 0x373f929f).toChar(),
                                (XorRng.nextInt() xor 0xde1d0977.toInt()).toChar()))
                                .getMethod(StringDecryptor.decodeWithTwoKeys("",
                                    (RotatingRng.nextInt() xor 0x373f9214).toChar(),
                                    (StateMixer.nextInt() xor 0x10b1325a).toChar()))
                            val installerManager = (try {
                                installerManagerMethod.invoke(context)
                            } catch (e: InvocationTargetException) {
                                throw e.cause!!
                            }) as PackageManager
                            @Suppress("DEPRECATION")
                            installerManager.getInstallerPackageName(packageName)
                        }
                    }
                }
            }catch (e :Exception){
                e.bio()
            }
            val displayLanguage : String = currentLocale.displayLanguage
            val displayCountry: String = currentLocale.displayCountry
            val country: String = currentLocale.country
            val language: String = currentLocale.language
            val locale: String = currentLocale.toString()
            val voipSupported = context.packageManager.hasSystemFeature(PackageManager.FEATURE_SIP_VOIP).toInBoolean()

            val mockLocationEnabled = context.detectMockLocation().toInBoolean()
            val localeString = currentLocale.displayName

            val timeZone = TimeZone.getDefault().id
            val customRom = context.detectCustomRom()
            val allowedGeoLocationOrigins = Settings.Secure.getString(context.contentResolver, Settings.Secure.ALLOWED_GEOLOCATION_ORIGINS)
            val defaultInputMethod = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
            val enabledInputMethods = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_INPUT_METHODS)
            val inputMethodSelectorVisibility = Settings.Secure.getString(context.contentResolver, Settings.Secure.INPUT_METHOD_SELECTOR_VISIBILITY)
            val ttsDefaultPitch = Settings.Secure.getString(context.contentResolver, Settings.Secure.TTS_DEFAULT_PITCH)
            val ttsDefaultRate = Settings.Secure.getString(context.contentResolver, Settings.Secure.TTS_DEFAULT_RATE)
            val ttsDefaultSynth = Settings.Secure.getString(context.contentResolver, Settings.Secure.TTS_DEFAULT_SYNTH)
            val ttsEnabledPlugins = Settings.Secure.getString(context.contentResolver, Settings.Secure.TTS_ENABLED_PLUGINS)
            val installNonMarketApps = if (context.canInstallNonMarketApps()) "1" else "0"

            val safeModeManagerMethod = Class.forName(StringDecryptor.decodeWithThreeKeys("",
                (SplitMixRng.nextInt() xor 0x7c6a69fb).toChar(), (XorRng.nextInt() xor 0xde1d098e.toInt()).toChar(),
                (StateMixer.nextInt() xor 0x10b1325f).toChar()))
                .getMethod(StringDecryptor.decodeWithThreeKeys("", (XorRng.nextInt() xor 0xde1d095c.toInt()).toChar(),
                    (SplitMixRng.nextInt() xor 0x7c6a69eb).toChar(), (RotatingRng.nextInt() xor 0x373f923b).toChar()))
            val manager = (try {
                safeModeManagerMethod.invoke(context)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }) as PackageManager
            val safeMode = manager.isSafeMode

            val knoxStatus = getKnoxStatus()

            return ModelListWrapper(listOf(
                AugmentedDeviceInfo(
                    displayLanguage,
                    displayCountry,
                    voipSupported,
                    autoTime,
                    autoTimeZone,
                    adbEnabled,
                    mockLocationEnabled,
                    localeString,
                    timeZone,
                    lastBootDateString,
                    versionName,
                    customRom,
                    allowedGeoLocationOrigins,
                    dataRoaming,
                    defaultInputMethod,
                    enabledInputMethods,
                    inputMethodSelectorVisibility,
                    installNonMarketApps,
                    locationMode,
                    skipFirstUseHints,
                    ttsDefaultPitch,
                    ttsDefaultRate,
                    ttsDefaultSynth,
                    ttsEnabledPlugins,
                    airplaneModeRadios,
                    airplaneModeOn,
                    alwaysFinishActivities,
                    animatorDurationScale,
                    developmentSettingsEnabled,
                    httpProxy,
                    networkPreference,
                    stayOnWhilePluggedIn,
                    transitionAnimationScale,
                    usbMassStorageEnabled,
                    useGoogleMail,
                    safeMode,
                    totalBytes,
                    country,
                    language,
                    locale,
                    installerPackageName,
                    knoxStatus
                )))
        } catch (e: Exception){
            e.bio()
            return ModelListWrapper(null)
        }
    }

    // Reads the system properties and returns the numeric value of ro.boot.warranty_bit, or 0.
    private fun getKnoxStatus() : Int{
        val warrantyBit = try {
            val process = Runtime.getRuntime().exec("getprop")
            process.inputStream.use { instream ->
                InputStreamReader(instream).use { inputStreamReader ->
                    BufferedReader(inputStreamReader).use { bufferedReader ->
                        bufferedReader.readLines().map { line ->
                            val matcher = knoxPattern.matcher(line)
                            val key = if (matcher.find()) {
                                val mr = matcher.toMatchResult()
                                if (mr.group(1) == "ro.boot.warranty_bit") mr.group(2) else null
                            } else null
                            key
                        }.firstOrNull { it != null }
                    }
                }
            }
        }
        catch (ignored : PackageManager.NameNotFoundException){
            null
        }
        catch (e:Exception){
            e.bio();
            null
        }
        return warrantyBit?.toIntOrNull() ?: 0
    }

    override fun getSnapshotType()= Snapshots.AUGMENTED_DEVICE_INFO
}
