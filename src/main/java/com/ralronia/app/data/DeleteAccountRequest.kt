/*
 * Holds the confirmation phrase, verification token and password used to delete an account.
 */
package com.ralronia.app.data

data class DeleteAccountRequest(
    val confirmation: String = "DELETE_ACCOUNT",
    val verification_token: String = "",
    val password: String = ""
)
