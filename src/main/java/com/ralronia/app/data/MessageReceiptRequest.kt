/*
 * Carries only a status string for a receipt request, and its value is not checked here.
 */
package com.ralronia.app.data

data class MessageReceiptRequest(val status: String)
