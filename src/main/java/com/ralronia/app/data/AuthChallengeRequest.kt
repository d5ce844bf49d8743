/*
 * Carries kind, target and purpose for a challenge; purpose defaults to "register".
 */
package com.ralronia.app.data

data class AuthChallengeRequest(
    val kind: String,
    val target: String,
    val purpose: String = "register",
)
