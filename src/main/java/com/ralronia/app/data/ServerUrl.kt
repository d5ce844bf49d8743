/*
 * Pairs an ICE server entry with one URL string.
 */
package com.ralronia.app.data

internal data class ServerUrl(
    val server: IceServerDto,
    val url: String,
)
