/*
 * Forwards two strings and a result callback to requestRegistrationCode, so the
 * AuthChallengeResponse reaches the caller only through onResult.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import com.ralronia.app.data.AuthChallengeResponse

internal class RalroNiaAppRequestRegistrationCodeAction(
    private val viewModel: AppViewModel,
) : (String, String, (AuthChallengeResponse) -> Unit) -> Unit {
    override fun invoke(first: String, second: String, onResult: (AuthChallengeResponse) -> Unit) {
        viewModel.requestRegistrationCode(first, second, onResult)
    }
}
