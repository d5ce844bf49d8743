/*
 * Renders the body of the support dialog: an icon, a title and description, a card with two
 * donation addresses that each have a copy button, a thank-you note, a snackbar host and a close
 * button. The class keeps everything the composable needs from its caller. That is the snackbar
 * state, a coroutine scope for the copy actions, a context for the clipboard, and the closing
 * flag, animation progress and dismiss callback that are passed together to
 * closeSupportLynxDialog. Each copy button launches a coroutine that copies the address, plays
 * copy feedback and then shows a snackbar in the host placed inside this same column.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.ralronia.app.R
import com.ralronia.app.ui.icons.LynxIcons
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Scrollable content of the support dialog, limited to 80% of the screen height. */
internal class SupportLynxDialogContent(
    private val snackbar: SnackbarHostState,
    private val scope: CoroutineScope,
    private val context: Context,
    private val closing: MutableState<Boolean>,
    private val progress: Animatable<Float, AnimationVector1D>,
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        val configuration = LocalConfiguration.current
        // The height cap is screenHeightDp times 0.8, so an 800 dp screen gives at most 640 dp.
        // verticalScroll comes after heightIn, so taller content scrolls inside that cap instead
        // of growing the dialog. Padding comes after the scroll, so it scrolls along with the
        // content.
        Column(
            modifier = Modifier
                .heightIn(max = configuration.screenHeightDp.dp * 0.8f)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The icon is decorative, and its null contentDescription leaves it out of
            // accessibility services.
            Icon(
                imageVector = LynxIcons.Outlined.FavoriteBorder,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Text("Поддержать Lynx", style = MaterialTheme.typography.headlineSmall)
            Text(
                "Если вам нравится Lynx Messenger, вы можете поддержать дальнейшее развитие проекта.",
                style = MaterialTheme.typography.bodyMedium,
            )

            Surface(
                shape = RoundedCornerShape(20.dp),
                color = MaterialTheme.colorScheme.surfaceContainerHigh,
            ) {
                Column(
                    modifier = Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        "Выберите один из удобных способов поддержки:",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Each asset group follows the same order: thumbnail, address text, then a
                    // copy button for that same address.
                    SupportAssetThumb(
                        drawableRes = R.drawable.support_monero,
                        label = "Monero",
                    )
                    Text(
                        "Monero: ${Constants.MONERO_URL}",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // showSnackbar suspends until the snackbar is dismissed, so the whole action
                    // runs in a coroutine launched in scope rather than directly in onClick.
                    TextButton(
                        onClick = {
                            scope.launch {
                                // The copy runs first, so the feedback and the snackbar message
                                // follow only after copyToClipboard returns.
                                context.copyToClipboard("Monero", Constants.MONERO_URL)
                                com.ralronia.app.ui.util.IosFeedback.copy()
                                snackbar.showSnackbar("Адрес скопирован")
                            }
                        },
                    ) { Text("Копировать адрес") }

                    // This adds 8 dp to the column's 12 dp spacing to set the TON group apart from
                    // the Monero group.
                    Spacer(Modifier.size(8.dp))

                    SupportAssetThumb(
                        drawableRes = R.drawable.support_ton,
                        label = "TON",
                    )
                    Text("TON: ${Constants.TON_URL}", style = MaterialTheme.typography.bodyMedium)
                    // This follows the same flow as the Monero button, with the TON label and
                    // address.
                    TextButton(
                        onClick = {
                            scope.launch {
                                context.copyToClipboard("TON", Constants.TON_URL)
                                com.ralronia.app.ui.util.IosFeedback.copy()
                                snackbar.showSnackbar("Адрес скопирован")
                            }
                        },
                    ) { Text("Копировать TON") }
                }
            }

            Text(
                "Спасибо за поддержку развития Lynx Messenger",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The host sits inside the scrolling column, so the snackbar appears below the
            // thank-you text and scrolls with the content.
            SnackbarHost(hostState = snackbar)

            // Closing goes through closeSupportLynxDialog with the shared closing flag and
            // progress, not through onDismiss directly. align(End) overrides the column's Start
            // alignment for this button only.
            TextButton(
                onClick = { closeSupportLynxDialog(scope, closing, progress, onDismiss) },
                modifier = Modifier.align(Alignment.End),
            ) { Text("Закрыть") }
        }
    }
}
