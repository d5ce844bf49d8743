/*
 * Passes two strings and a result callback unchanged to verifyRegistrationCode, so any
 * AuthChallengeVerifyResponse reaches the caller only through onResult.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import com.ralronia.app.data.AuthChallengeVerifyResponse

internal class RalroNiaAppVerifyRegistrationCodeAction(
    private val viewModel: AppViewModel,
) : (String, String, (AuthChallengeVerifyResponse) -> Unit) -> Unit {
    override fun invoke(
        first: String,
        second: String,
        onResult: (AuthChallengeVerifyResponse) -> Unit,
    ) {
        viewModel.verifyRegistrationCode(first, second, onResult)
    }
}
