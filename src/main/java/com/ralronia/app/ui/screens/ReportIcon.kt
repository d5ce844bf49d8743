/*
 * Draws the report icon as decoration: the null description keeps screen readers from announcing
 * it, and it uses the inherited content color.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.ralronia.app.ui.icons.LynxIcons

@Composable
private fun ReportIcon() {
    Icon(LynxIcons.Default.report, null)
}
