/*
 * Keeps two private composable lambdas for the recording dock. One is an icon chosen by a
 * recording flag inside animated content. The other is a row of a play icon and a label.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.icons.LynxIcons

/**
 * A true flag picks the mic icon and false picks the pause icon. The content description switches
 * along with the icon.
 */
@Suppress("unused")
private val lambda1: @Composable AnimatedContentScope.(Boolean) -> Unit = { recording -> Icon(if (recording) LynxIcons.Default.Mic else LynxIcons.Default.Pause, contentDescription = if (recording) "Продолжить голосовое" else "Пауза голосового") }

/**
 * The label gets 5 dp of start padding so it does not touch the icon.
 */
@Suppress("unused")
private val lambda2: @Composable RowScope.() -> Unit = { Icon(LynxIcons.Default.PlayArrow, contentDescription = null); Text("Прослушать", Modifier.padding(start = 5.dp)) }
