/*
 * Holds fixed content slots for a comment-deletion dialog: a cancel label, a delete icon and a
 * title text. Each slot is stored once as an object property, so every caller shares the same
 * lambda instance.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.icons.LynxIcons

// Shared content lambdas used by the delete-comment dialog.
@Suppress("EXPERIMENTAL_UNSIGNED_LITERALS", "PropertyName", "UnusedReceiverParameter")
internal object `ComposableSingletons$DeleteCommentDialogKt` {
    /**
     * The RowScope receiver lets this label fill a row-based slot, such as a button's content.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    /**
     * A null content description leaves the icon without a spoken label; its tint reads the
     * theme's error color when it is composed.
     */
    internal val lambda_2: @Composable () -> Unit = {
        Icon(LynxIcons.Default.deleteOutline, null, Modifier.size(30.dp), MaterialTheme.colorScheme.error)
    }

    internal val lambda_3: @Composable () -> Unit = {
        Text("Удалить комментарий?")
    }

}
