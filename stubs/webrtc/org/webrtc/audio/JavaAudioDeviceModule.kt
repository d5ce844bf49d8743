// Stand-in for org.webrtc.audio.JavaAudioDeviceModule (io.getstream:stream-webrtc-android), whose engine is
// an Android native library: it keeps the settings it is built with and opens no audio device.
package org.webrtc.audio

import android.content.Context

class JavaAudioDeviceModule private constructor(
    private val context: Context,
    private val hardwareAcousticEchoCanceler: Boolean,
    private val hardwareNoiseSuppressor: Boolean
) {
    class Builder internal constructor(private val context: Context) {
        private var hardwareAcousticEchoCanceler = true
        private var hardwareNoiseSuppressor = true

        fun setUseHardwareAcousticEchoCanceler(use: Boolean) = apply { hardwareAcousticEchoCanceler = use }
        fun setUseHardwareNoiseSuppressor(use: Boolean) = apply { hardwareNoiseSuppressor = use }
        fun createAudioDeviceModule() = JavaAudioDeviceModule(context, hardwareAcousticEchoCanceler, hardwareNoiseSuppressor)
    }

    companion object {
        @JvmStatic fun builder(context: Context) = Builder(context)
    }
}
