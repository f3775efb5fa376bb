package com.belnevio.sse.models

/** Result of emulator detection: a score and the kind of emulator found. */
class EmulatorData {
    var emulatorScore: Int = 0
    var emulatorType: EmulatorType? = null

    val emulatorName: String?
        get() = emulatorType?.name

    enum class EmulatorType {
        ANDROID_STUDIO,
        BLUE_STACKS,
        GENYMOTION,
        NOX_PLAYER
    }
}
