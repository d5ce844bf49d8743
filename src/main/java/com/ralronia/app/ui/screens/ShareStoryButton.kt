/*
 * A 52dp share icon button that runs an OpenShareAction built on shareOpen when clicked, with a
 * white 28dp send icon.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.icons.LynxIcons

@Composable
fun ShareStoryButton(shareOpen: MutableState<Boolean>) {
    // remember keeps one action instance across recompositions, so it stays bound to the shareOpen
    // passed in on first composition.
    LynxIconButton(onClick = remember { OpenShareAction(shareOpen) }, modifier = Modifier.size(52.dp)) {
        Icon(LynxIcons.Default.send, "Поделиться", Modifier.size(28.dp), tint = Color.White)
    }
}
