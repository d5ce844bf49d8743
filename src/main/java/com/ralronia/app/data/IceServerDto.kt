/*
 * Holds server URLs plus a username and credential, both blank by default.
 */
package com.ralronia.app.data

data class IceServerDto(
    val urls: List<String> = emptyList(),
    val username: String = "",
    val credential: String = ""
)
