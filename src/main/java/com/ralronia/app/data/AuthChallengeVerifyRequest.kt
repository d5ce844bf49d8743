/*
 * Pairs the challenge_id from a challenge reply with the code to check against it.
 */
package com.ralronia.app.data

data class AuthChallengeVerifyRequest(
    val challenge_id: String,
    val code: String,
)
