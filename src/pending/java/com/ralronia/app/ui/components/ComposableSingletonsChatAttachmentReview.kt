/*
 * Provides shared content slots for the attachment review screen: a close icon with a spoken
 * description, a send button body and a caption placeholder.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.icons.LynxIcons

// Shared content lambdas used by the attachment review screen.
@Suppress("EXPERIMENTAL_UNSIGNED_LITERALS", "PropertyName", "UnusedReceiverParameter")
internal object `ComposableSingletons$ChatAttachmentReviewKt` {
    internal val lambda_1: @Composable () -> Unit = {
        Icon(LynxIcons.Default.close, "Отмена отправки")
    }

    /**
     * The enclosing row lays out the icon and text side by side. The leading space in the label
     * keeps the text apart from the 18 dp icon.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Icon(LynxIcons.Default.send, null, Modifier.size(18.dp))
        Text(" Отправить")
    }

    internal val lambda_3: @Composable () -> Unit = {
        Text("Добавить подпись…")
    }

}
