/*
 * Holds four private composable lambdas. Three delegate to helper composables, and the last shows
 * a fixed hint about the connection, free space and file-saving permission.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.RowScope

@Suppress("unused")
private val lambda1: @Composable () -> Unit = { lambda1Content() }

/**
 * Passes its RowScope receiver to the helper as an ordinary argument.
 */
@Suppress("unused")
private val lambda2: @Composable RowScope.() -> Unit = { lambda2Content(this) }

@Suppress("unused")
private val lambda3: @Composable () -> Unit = { lambda3Content() }

@Suppress("unused")
private val lambda4: @Composable () -> Unit = { Text("Проверьте соединение, свободное место и разрешение на сохранение файлов.") }
