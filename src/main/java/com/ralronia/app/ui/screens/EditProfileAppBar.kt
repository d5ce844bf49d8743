/*
 * Top bar for the profile editor, with a close icon that calls onDismiss and a Save button that
 * calls onSave. The name, bio and username values come from the read helpers on each
 * recomposition, so the bar always works from the current field contents rather than copies.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.ui.components.LynxIconButton

/**
 * busy is a plain Boolean fixed for this instance, so a changed busy flag only takes effect
 * through a new instance.
 */
internal class EditProfileAppBar(
    private val onDismiss: () -> Unit,
    private val onSave: (String, String, String) -> Unit,
    private val name: MutableState<String>,
    private val bio: MutableState<String>,
    private val username: MutableState<String>,
    private val busy: Boolean
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Save is enabled only when not busy and both name and username are non-blank, while bio
        // may be empty. Each value is trimmed before onSave, so " Ann " is sent as "Ann".
        TopAppBar(
            title = { Text("Edit profile") },
            navigationIcon = { LynxIconButton(onDismiss) { Icon(Icons.Default.Close, contentDescription = null) } },
            actions = { TextButton(onClick = {
                onSave(
                    readEditProfileName(name).trim(),
                    readEditProfileBio(bio).trim(),
                    readEditProfileUsername(username).trim()
                )
            }, enabled = !busy && readEditProfileName(name).isNotBlank() && readEditProfileUsername(username).isNotBlank()) { Text("Save") } },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
        )
    }
}
