/*
 * Lays out the comment input row of a lazy list: a reply banner that shows while replyTo is set,
 * then a text field with capped edits. The field's trailing send button and its keyboard send
 * action both call sendComment with the same onSend, text and replyTo, so the two ways of sending
 * behave alike. All state lives in the caller's MutableState holders, so the banner, the
 * placeholder and sending all see the same reply target and text.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.CommentDto

@Composable
internal fun LazyItemScope.CommentsInputItem(
    onSend: (String, Long) -> Unit,
    replyTo: MutableState<CommentDto?>,
    text: MutableState<String>,
) {
    Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.25f))
    // animateContentSize smooths height changes when the reply banner appears or the field grows
    // toward its four-line limit.
    Column(
        modifier =
            Modifier.fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .animateContentSize()
    ) {
        // The non-scoped overload, not ColumnScope.AnimatedVisibility.
        androidx.compose.animation.AnimatedVisibility(
            visible = replyTo.value != null,
            content = { ReplyBanner(replyTo) }
        )
        // onValueChange goes through CommentTextLimiter, so pasting 1200 characters keeps only the
        // first 1000.
        OutlinedTextField(
            value = text.value,
            onValueChange = remember { CommentTextLimiter(text) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { ReplyHintText(replyTo) },
            trailingIcon = { SendButton(onSend, text, replyTo) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions =
                KeyboardActions(
                    onSend = remember(onSend) { SendOnKeyboardAction(onSend, text, replyTo) }
                ),
            maxLines = 4,
            shape = RoundedCornerShape(22.dp)
        )
    }
    Divider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f))
}
