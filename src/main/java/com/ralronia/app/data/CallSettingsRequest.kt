/*
 * Request body that sends a call privacy value, which has no default.
 */
package com.ralronia.app.data

data class CallSettingsRequest(val privacy: String)
