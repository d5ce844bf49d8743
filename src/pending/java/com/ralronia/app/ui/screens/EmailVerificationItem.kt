/*
 * Shows the email card of the security screen as one row. Its trailing slot reflects verification
 * status, and a tap hands control to a click handler. That handler receives the flow, warning,
 * input, challenge and error holders from the caller, so the caller and the handler work on the
 * same state objects. Apart from busy, this composable only passes those holders on and never
 * reads them itself.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.AuthChallengeResponse
import com.ralronia.app.data.SecuritySettingsDto
import com.ralronia.app.ui.components.VerificationBadge

@Composable
fun LazyItemScope.EmailVerificationItem(
    current: SecuritySettingsDto,
    busy: MutableState<Boolean>,
    flow: MutableState<String>,
    warned: MutableState<Boolean>,
    email: MutableState<String>,
    password: MutableState<String>,
    code: MutableState<String>,
    challenge: MutableState<AuthChallengeResponse?>,
    error: MutableState<String?>
) {
    Card(shape = RoundedCornerShape(24.dp), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)) {
        // Only clickable while no request is running and no email is attached yet
        val emailEnabled = !busy.value && !current.has_email
        // Keyless remember builds the handler once for this item, capturing the holder instances
        // from the first composition. The caller must therefore keep passing the same holder
        // objects for as long as the item lives.
        val clickable = remember {
            EmailVerificationClick(flow, warned, email, password, code, challenge, error)
        }
        ListItem(
            modifier = Modifier.clickable(enabled = emailEnabled, onClick = clickable),
            leadingContent = { Icon(Icons.Outlined.Email, null, tint = MaterialTheme.colorScheme.primary) },
            headlineContent = { Text("Электронная почта") },
            supportingContent = { EmailSupporting(current) },
            trailingContent = {
                if (current.email_verified) {
                    VerificationBadge("email_verified")
                } else {
                    Icon(Icons.Outlined.KeyboardArrowRight, "Подтвердить почту")
                }
            },
        )
    }
}
