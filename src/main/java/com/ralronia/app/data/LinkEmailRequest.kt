/*
 * Carries a single verification_token string, which has no default.
 */
package com.ralronia.app.data

data class LinkEmailRequest(
    val verification_token: String
)
