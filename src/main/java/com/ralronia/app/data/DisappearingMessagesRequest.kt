/*
 * Carries a single seconds value for the disappearing-messages setting.
 */
package com.ralronia.app.data

data class DisappearingMessagesRequest(val seconds: Int)
