/*
 * Renders a rounded card with two navigation rows, one to change the password and one to manage
 * active devices. Both rows pass taps straight to the callbacks the caller supplies. They share a
 * single busy flag, so neither row reacts while it is true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Password
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Declared on LazyItemScope, so it is meant to be emitted as one item of a lazy list. The caller
 * owns navigation and the busy state.
 */
@Composable
fun LazyItemScope.SecuritySessionsItem(
    onChangePassword: () -> Unit,
    onSessions: () -> Unit,
    busy: MutableState<Boolean>
) {
    Card(shape = RoundedCornerShape(24.dp), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)) {
        // The leading icons have no content description, so screen readers announce each row by
        // its headline and supporting text.
        ListItem(
            modifier = Modifier.clickable(enabled = !busy.value, onClick = onChangePassword), leadingContent = { Icon(Icons.Outlined.Password, null, tint = MaterialTheme.colorScheme.primary) },
            headlineContent = { Text("Пароль") }, supportingContent = { Text("Сменить через подтверждение по текущей почте.") },
            trailingContent = { Icon(Icons.Outlined.KeyboardArrowRight, null) },
        )
        // The devices row has the same enabled rule as the password row, so a single busy flag
        // locks both rows together.
        ListItem(
            modifier = Modifier.clickable(enabled = !busy.value, onClick = onSessions), leadingContent = { Icon(Icons.Outlined.PhoneAndroid, null, tint = MaterialTheme.colorScheme.primary) },
            headlineContent = { Text("Активные устройства") }, supportingContent = { Text("Выйти с отдельных устройств или со всех сразу.") },
            trailingContent = { Icon(Icons.Outlined.KeyboardArrowRight, null) },
        )
    }
}
