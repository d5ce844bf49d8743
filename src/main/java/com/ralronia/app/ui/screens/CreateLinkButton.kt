/*
 * Full-width pill-shaped button that starts a new invite link; it only changes state holders the
 * caller owns and is disabled while busy is true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
fun LazyItemScope.CreateLinkButton(busy: androidx.compose.runtime.MutableState<Boolean>, label: androidx.compose.runtime.MutableState<String>, creating: androidx.compose.runtime.MutableState<Boolean>) {
    // remember keeps one lambda across recompositions, so it captures the state holders passed on
    // the first composition.
    Button(onClick = remember { {
                // Clears the label before setting creating, so the new link starts with an empty
                // name.
                label.value = ""
                creating.value = true
            } },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value,
            shape = CircleShape)
    { Text("Новая ссылка") }
}
