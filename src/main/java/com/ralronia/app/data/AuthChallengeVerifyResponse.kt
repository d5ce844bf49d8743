/*
 * Verification reply where every field has a default, so verified stays false unless a value is
 * given.
 */
package com.ralronia.app.data

data class AuthChallengeVerifyResponse(
    val verified: Boolean = false,
    val kind: String = "",
    val delivery_hint: String = "",
    val verification_token: String = "",
)
