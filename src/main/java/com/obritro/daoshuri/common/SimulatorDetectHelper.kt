package com.obritro.daoshuri.common

import android.os.Build

/**
 * Reads the signs that an emulator leaves in android.os.Build. Ads are not loaded on one.
 */
object SimulatorDetectHelper {
    fun isSimulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
            Build.PRODUCT.contains("sdk")
}
