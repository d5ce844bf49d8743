/*
 * Frame ciphers a media session can report: AES-256-GCM or ChaCha20-Poly1305.
 */
package com.ralronia.app.data

enum class CallFrameCipher { AES_256_GCM, CHACHA20_POLY1305 }
