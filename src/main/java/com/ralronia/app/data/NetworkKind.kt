/*
 * Network connection types, each with a display label in Russian.
 */
package com.ralronia.app.data

enum class NetworkKind(val label: String) {
    MOBILE("Мобильный"), WIFI("Wi-Fi"), ROAMING("Роуминг"), OTHER("Другое")
}
