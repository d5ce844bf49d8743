/*
 * Base64 without line breaks, used for keys and ciphertext in JSON fields.
 */
@file:JvmName("SecureProtocolKt")

package com.ralronia.app.data

import android.util.Base64

fun b64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

fun unb64(text: String): ByteArray = Base64.decode(text, Base64.NO_WRAP)
