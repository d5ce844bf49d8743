package com.ralronia.app.data

/**
 * Two lowercase hex digits per byte: [0x0A, 0xFF] becomes "0aff".
 */
private fun DataStorage.hash(bytes: ByteArray) =
    bytes.joinToString("") { "%02x".format(it) }
