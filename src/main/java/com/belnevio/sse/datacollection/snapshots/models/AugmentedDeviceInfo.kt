/*
 * Holds one snapshot of device, locale, settings and app facts as a flat record for JSON output,
 * with each property mapped to a snake_case key through Gson's SerializedName. Almost every value
 * is kept as a nullable string, even flags and numbers such as airplane mode or animation scales,
 * so null can stand for a value that was never filled in, apart from a literal text value.
 * Instances are built once through named constructor arguments and then only read or copied, since
 * every property is a val. The type joins the wider data model through IDataModel, whose cast hook
 * hands back the concrete type.
 */
package com.belnevio.sse.datacollection.snapshots.models

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.serialization.annotations.SerializeNull

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor
 * on the JVM, so the class can be built empty or with any subset of named fields. Data class
 * equality, hashing and copy cover all the properties. Most properties carry SerializeNull, but
 * isSafeMode, totalBytes and samsungKnoxWarranty do not: they are non-nullable primitives that
 * default to false, 0 and 0. A missing value for those cannot be told apart from a real false or
 * zero. A copy with one changed field, such as copy(dataRoaming = "1"), keeps every other value as
 * it was.
 */
data class AugmentedDeviceInfo(
    @SerializedName("device_language")
    @SerializeNull
    val deviceLanguage: String? = null,
    @SerializedName("device_country")
    @SerializeNull
    val deviceCountry: String? = null,
    @SerializedName("is_voip_supported")
    @SerializeNull
    val isVoipSupported: String? = null,
    @SerializedName("auto_date_time")
    @SerializeNull
    val autoDateTime: String? = null,
    @SerializedName("auto_time_zone")
    @SerializeNull
    val autoTimeZone: String? = null,
    @SerializedName("usb_debugging")
    @SerializeNull
    val usbDebugging: String? = null,
    @SerializedName("mock_location")
    @SerializeNull
    val mockLocation: String? = null,
    @SerializedName("device_locale")
    @SerializeNull
    val deviceLocale: String? = null,
    @SerializedName("device_timezone")
    @SerializeNull
    val deviceTimeZone: String? = null,
    @SerializedName("last_boot_time")
    @SerializeNull
    val lastBootTime: String? = null,
    @SerializedName("app_version_number")
    @SerializeNull
    val appVersionNumber: String? = null,
    @SerializedName("os_rom")
    @SerializeNull
    val osRom: String? = null,
    @SerializedName("allowed_geolocation_origins")
    @SerializeNull
    val allowedGeolocationOrigins: String? = null,
    @SerializedName("data_roaming")
    @SerializeNull
    val dataRoaming: String? = null,
    @SerializedName("default_input_method")
    @SerializeNull
    val defaultInputMethod: String? = null,
    @SerializedName("enabled_input_methods")
    @SerializeNull
    val enabledInputMethods: String? = null,
    @SerializedName("input_method_selector_visibility")
    @SerializeNull
    val inputMethodSelectorVisibility: String? = null,
    @SerializedName("install_non_market_apps")
    @SerializeNull
    val installNonMarketApps: String? = null,
    @SerializedName("location_mode")
    @SerializeNull
    val locationMode: String? = null,
    @SerializedName("skip_first_use_hint")
    @SerializeNull
    val skipFirstUseHint: String? = null,
    @SerializedName("tts_default_pitch")
    @SerializeNull
    val ttsDefaultPitch: String? = null,
    @SerializedName("tts_default_rate")
    @SerializeNull
    val ttsDefaultRate: String? = null,
    @SerializedName("tts_default_synth")
    @SerializeNull
    val ttsDefaultSynth: String? = null,
    @SerializedName("tts_enabled_plugins")
    @SerializeNull
    val ttsEnabledPlugins: String? = null,
    @SerializedName("airplane_mode_radios")
    @SerializeNull
    val airplaneModeRadios: String? = null,
    @SerializedName("airplane_mode_enabled")
    @SerializeNull
    val airplaneModeEnabled: String? = null,
    @SerializedName("always_finish_activities")
    @SerializeNull
    val alwaysFinishActivities: String? = null,
    @SerializedName("animator_duration_scale")
    @SerializeNull
    val animatorDurationScale: String? = null,
    @SerializedName("development_settings_enabled")
    @SerializeNull
    val developmentSettingsEnabled: String? = null,
    @SerializedName("http_proxy")
    @SerializeNull
    val httpProxy: String? = null,
    @SerializedName("network_preference")
    @SerializeNull
    val networkPreference: String? = null,
    @SerializedName("stay_on_while_plugged_in")
    @SerializeNull
    val stayOnWhilePluggedIn: String? = null,
    @SerializedName("transition_animation_scale")
    @SerializeNull
    val transitionAnimationScale: String? = null,
    @SerializedName("usb_mass_storage_enabled")
    @SerializeNull
    val usbMassStorageEnabled: String? = null,
    @SerializedName("use_google_mail")
    @SerializeNull
    val useGoogleMail: String? = null,
    @SerializedName("is_safe_mode")
    val isSafeMode: Boolean = false,
    @SerializedName("total_bytes")
    val totalBytes: Long = 0,
    @SerializedName("country_code_cl")
    @SerializeNull
    val countryCode: String? = null,
    @SerializedName("language_code_cl")
    @SerializeNull
    val languageCode: String? = null,
    @SerializedName("locale_identifier_cl")
    @SerializeNull
    val localeIdentifier: String? = null,
    @SerializedName("parent_app_installer_name")
    @SerializeNull
    val parentAppInstallerName: String? = null,
    /**
     * If this Samsung device contains Knox, this will reflect the warranty status.
     */
    @SerializedName("knox_warranty_status")
    val samsungKnoxWarranty: Int = 0
): IDataModel {
    // Returns this same instance, not a copy, with the return type narrowed to
    // AugmentedDeviceInfo. A caller holding only an IDataModel reference can therefore reach these
    // fields without an unchecked cast of its own.
    override fun cast(): AugmentedDeviceInfo = this
}
