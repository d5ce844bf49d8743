/*
 * Contract that yields media key epochs for a binding: establish checks the peer through a
 * verifier, and rotate makes a later epoch.
 */
package com.ralronia.app.data

interface AuthenticatedCallKeyExchange : AutoCloseable {
    suspend fun establish(
        binding: CallE2eeBinding,
        verifier: CallE2eeIdentityVerifier,
    ): CallMediaKeyEpoch

    suspend fun rotate(
        binding: CallE2eeBinding,
        nextEpoch: Long,
    ): CallMediaKeyEpoch
}
