/*
 * Holds one private composable lambda whose body draws nothing.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.Composable

@Suppress("unused")
private val lambda1: @Composable () -> Unit = {}
