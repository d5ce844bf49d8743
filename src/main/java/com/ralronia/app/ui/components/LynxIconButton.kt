package com.ralronia.app.ui.components

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The app's icon button: a Material IconButton whose slot is given as `content` (or the trailing
 * lambda) or, by the screens that name it so, as `icon`.
 */
@Composable
fun LynxIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit = {},
) {
    IconButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        (icon ?: content)()
    }
}
