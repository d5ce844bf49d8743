/*
 * Holds two private composable lambdas for the round video recorder: a camera-switch icon and a
 * cancel label for a row-scoped slot.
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
import androidx.compose.ui.unit.sp
import com.ralronia.app.ui.icons.LynxIcons

/**
 * The tint follows the theme's onSurface colour, and the icon is fixed at 24 dp.
 */
@Suppress("unused")
private val lambda1: @Composable () -> Unit = { Icon(LynxIcons.Default.Cameraswitch, contentDescription = "Сменить камеру", modifier = Modifier.size(24.dp), tint = MaterialTheme.colorScheme.onSurface) }

/**
 * The label uses 14 sp text.
 */
@Suppress("unused")
private val lambda2: @Composable RowScope.() -> Unit = { Text("Отмена", fontSize = 14.sp) }
