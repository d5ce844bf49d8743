package com.ralronia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.icons.LynxIcons

/**
 * The app's popup menu. The dismiss callback comes as `onDismissRequest` (or second argument) or,
 * from the screens that name it so, as `onDismiss`.
 */
@Composable
fun LynxDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit = {},
    modifier: Modifier = Modifier,
    onDismiss: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss ?: onDismissRequest,
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        content = content,
    )
}

@Composable
fun LynxDropdownMenuItem(
    text: @Composable () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
) {
    DropdownMenuItem(text = text, onClick = onClick, modifier = modifier, leadingIcon = leadingIcon, enabled = enabled)
}

/**
 * One menu row. Its label comes as a composable (`label`, first argument, or `text`) or as a plain
 * `title`; its leading icon as `leading` or `icon`. A selected row shows a check at its end.
 */
@Composable
fun LynxMenuItem(
    label: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    text: (@Composable () -> Unit)? = null,
    title: String? = null,
    leading: (@Composable () -> Unit)? = null,
    icon: (@Composable () -> Unit)? = null,
) {
    DropdownMenuItem(
        text = { (label ?: text)?.invoke() ?: Text(title.orEmpty()) },
        onClick = onClick,
        modifier = modifier,
        leadingIcon = leading ?: icon,
        trailingIcon = if (selected) {
            { Icon(LynxIcons.Default.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary) }
        } else null,
        enabled = enabled,
    )
}

/** A menu row with a label and an icon; a destructive one is drawn in the error colour. */
@Composable
fun LynxMenuAction(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
    destructive: Boolean = false,
    enabled: Boolean = true,
) {
    val colors = if (destructive) {
        MenuDefaults.itemColors(
            textColor = MaterialTheme.colorScheme.error,
            leadingIconColor = MaterialTheme.colorScheme.error,
        )
    } else MenuDefaults.itemColors()
    DropdownMenuItem(
        text = { Text(label) },
        onClick = onClick,
        leadingIcon = { Icon(icon, contentDescription = null) },
        enabled = enabled,
        colors = colors,
    )
}

@Composable
fun LynxMenuDivider() {
    HorizontalDivider(Modifier.padding(vertical = 4.dp), color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
}

/** The round tinted backdrop behind a menu row's leading icon. */
@Composable
fun LynxLeadingIconCircle(content: @Composable () -> Unit) {
    Box(
        Modifier.size(34.dp).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.14f), CircleShape),
        contentAlignment = Alignment.Center,
    ) { content() }
}
