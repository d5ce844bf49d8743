/*
 * Draws the content of the send button from the shared submitting flag: a small 22 dp spinner
 * while a send is running, otherwise the send icon in the primary colour.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.ui.icons.LynxIcons

internal class SubmitIndicator(private val submitting: MutableState<Boolean>) {
    /**
     * Reading submitting.value here makes this recompose when the flag changes.
     * SubmitCommentAction raises the flag, and SendCommentCoroutine lowers it in its finally
     * block.
     */
    @Composable
    operator fun invoke() { if (submitting.value) CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp) else Icon(LynxIcons.Default.send, "Отправить", tint = MaterialTheme.colorScheme.primary) }
}
