package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.icons.LynxIcons

/**
 * Displays Empty feed content
 *
 * @param onDiscover Function handler
 */
@Composable
private fun EmptyFeedContent(onDiscover: () -> Unit) {
    Column(
        modifier = Modifier.padding(horizontal = 28.dp, vertical = 30.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The null content description marks the icon as decorative, so accessibility services
        // skip it.
        Icon(
            LynxIcons.Outlined.image,
            null,
            modifier = Modifier.size(52.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        // The 12dp top padding spaces the title from the icon. The 6dp spacer below separates it
        // from the body text.
        Text(
            "Ваша лента пока пуста",
            modifier = Modifier.padding(top = 12.dp),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "Подпишитесь на пользователей, чтобы видеть их публикации здесь.",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // Only calls onDiscover; this item does not navigate on its own.
        TextButton(onClick = onDiscover, content = {
            Text("Discover")
        })
    }
}
