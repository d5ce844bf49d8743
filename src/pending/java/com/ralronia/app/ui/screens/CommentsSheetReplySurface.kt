/*
 * Draws a rounded, full-width banner that shows while a reply target is set. The banner holds a
 * label naming the target comment's author and an icon button that clears the target. It reads and
 * writes the shared replyTo state, so clearing the target here is seen by everything else that
 * observes that state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.CommentDto
import com.ralronia.app.ui.components.LynxIconButton

private class CommentsSheetReplySurface(
    private val replyTo: MutableState<CommentDto?>,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(visibilityScope: AnimatedVisibilityScope) {
        Surface(
            Modifier.fillMaxWidth().padding(bottom = 6.dp),
            shape = RoundedCornerShape(14.dp),
            color = MaterialTheme.colorScheme.surfaceContainerHigh,
            content = {
                Row(
                    Modifier.fillMaxWidth().padding(start = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Reading replyTo during composition makes the label recompose whenever the
                    // target changes. A null target gives a null author.
                    val author = replyTo.value?.author
                    // A blank display name falls back to the username; a missing one leaves the name empty.
                    val t = author?.display_name?.ifBlank { replyTo.value?.author?.username ?: "" } ?: ""
                    // When t is blank, the label uses the fixed fallback word instead of a name: a
                    // null author gives t = "" and the fallback. A display_name of "  " with
                    // username "user1" gives t = "user1". The text takes 84% of the row, which
                    // leaves room for the close button.
                    Text(
                        text = "Ответ ${t.ifBlank { "пользователю" }}",
                        modifier = Modifier.fillMaxWidth(0.84f),
                        color = MaterialTheme.colorScheme.primary
                    )
                    // Setting replyTo to null drops the reply target for every reader of the
                    // shared state.
                    LynxIconButton(
                        { replyTo.value = null },
                        content = ComposableSingletonsCommentsSheetKt.lambda_3
                    )
                }
            })
    }
}
