package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.ui.icons.LynxIcons

/**
 * White tint is fixed and ignores the theme's colour scheme.
 */
@Suppress("unused")
private val lambda1: @Composable () -> Unit = { Icon(LynxIcons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад", tint = Color.White) }

/**
 * Same fixed white tint as the back icon.
 */
@Suppress("unused")
private val lambda2: @Composable () -> Unit = { Icon(LynxIcons.Default.GridView, contentDescription = "Сетка", tint = Color.White) }

/**
 * Label for the button that requests camera permission.
 */
@Suppress("unused")
private val lambda3: @Composable RowScope.() -> Unit = { Text("Разрешить камеру") }
