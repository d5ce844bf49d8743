/*
 * Shows a small muted note saying that an ordinary sign-in no longer ends a session, and that
 * sessions end only when terminated here.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.LynxLocale

@Composable
private fun LazyItemScope.SessionPersistenceNote() {
    // The note uses bodySmall type and the onSurfaceVariant color, so it reads as secondary text
    // among the other lazy list items.
    Text(
        LynxLocale.tr("Lynx больше не завершает сеанс при обычном повторном входе. Сеансы остаются активными, пока ты сам не завершишь их здесь.", "Lynx no longer terminates a session on a normal sign-in. Sessions stay active until you explicitly terminate them here."),
        Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}
