/*
 * Contract deciding whether a signed public handshake is acceptable for a binding.
 */
package com.ralronia.app.data

interface CallE2eeIdentityVerifier {
    suspend fun verify(
        binding: CallE2eeBinding,
        signedPublicHandshake: ByteArray,
    ): Boolean
}
