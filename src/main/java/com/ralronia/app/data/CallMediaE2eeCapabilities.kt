package com.ralronia.app.data

/**
 * Implementation requirements for call media end-to-end encryption;
 * [ready] is false.
 */
object CallMediaE2eeCapabilities {
    /**
     * A compile-time constant; the doc above makes every requiredIntegration item a precondition
     * for enabling media encryption.
     */
    const val ready: Boolean = false
    const val webRtcDependency = "io.getstream:stream-webrtc-android:1.3.10"

    /** Components still required before media encryption can be enabled. */
    val requiredIntegration = listOf(
        "Audited X25519/HKDF-SHA256 provider compatible with Android minSdk 26",
        "Pinned identity + call/session-bound signed public handshake and capability negotiation",
        "FrameCryptorFactory JNI support for explicit 256-bit derived keys, or audited SFrame native FrameEncryptor/FrameDecryptor",
        "Separate sender/receiver audio/video keys, acknowledged epoch rotation and fail-closed receive",
    )
}
