/*
 * Draws the account deletion button: a 24 dp gap, then a full-width outlined button in the theme's
 * error color with DeleteAccountButtonLabel as its content. A click runs DeleteAccountClickAction,
 * which resets the flow states passed in here and opens the deletion flow. The button is disabled
 * whenever isBusy reports the busy state as set.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.AuthChallengeResponse

internal class DeleteAccountButtonItem(
    private val busyDelegate: MutableState<Boolean>,
    private val flowDelegate: MutableState<String?>,
    private val warnedDelegate: MutableState<Boolean>,
    private val emailDelegate: MutableState<String>,
    private val passwordDelegate: MutableState<String>,
    private val codeDelegate: MutableState<String>,
    private val challengeDelegate: MutableState<AuthChallengeResponse?>,
    private val errorDelegate: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        Spacer(
            modifier = Modifier.height(24.dp)
        )
        // With heightIn(min = 52.dp) the button can grow taller for large text but never gets
        // shorter than 52 dp.
        OutlinedButton(
            onClick = remember {
                // remember has no keys here, so one handler is kept across recompositions. It
                // keeps the states from the first composition even if later calls pass other
                // MutableState objects.
                DeleteAccountClickAction(
                    flowDelegate,
                    warnedDelegate,
                    emailDelegate,
                    passwordDelegate,
                    codeDelegate,
                    challengeDelegate,
                    errorDelegate
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp),
            enabled = !isBusy(busyDelegate),
            shape = RoundedCornerShape(18.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.error
            ),
            content = { DeleteAccountButtonLabel() }
        )
    }
}
