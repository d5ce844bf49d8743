package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ralronia.app.ui.icons.LynxIcons

/**
 * Save button content: a spinner while saving, otherwise a check or download icon.
 */
internal class ChatMediaSaveButtonContent(
    private val saving: MutableState<Boolean>,
    private val saved: MutableState<Boolean>,
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        // While chatMediaViewerSaving reports saving, the spinner replaces the icon entirely,
        // so check or download shows only once it reports false.
        if (chatMediaViewerSaving(saving = saving)) {
            androidx.compose.material3.CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            // The content description stays the same for both icons; only the image switches.
            androidx.compose.material3.Icon(
                imageVector = if (chatMediaViewerSaved(saved = saved)) LynxIcons.Default.check else LynxIcons.Default.download,
                contentDescription = "Сохранить",
                tint = Color.White,
            )
        }
    }
}
