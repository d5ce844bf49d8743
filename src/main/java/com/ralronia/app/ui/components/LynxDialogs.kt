package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * The app's bottom sheet. The dismiss callback comes as the first argument (`onDismissRequest`) or,
 * from the screens that name it so, as `onDismiss`.
 */
@Composable
fun LynxModalBottomSheet(
    onDismissRequest: () -> Unit = {},
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(),
    onDismiss: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss ?: onDismissRequest,
        modifier = modifier,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        content = content,
    )
}

/**
 * A single-choice dialog over (id, label) options: tapping a row hands its id to onSelect and
 * closes the dialog.
 */
@Composable
fun LynxChoiceDialog(
    title: String,
    options: List<Pair<String, String>>,
    selected: String,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        title = { Text(title) },
        text = {
            Column {
                options.forEach { (id, label) ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .selectable(selected = id == selected, role = Role.RadioButton) {
                                onSelect(id)
                                onDismiss()
                            }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = id == selected, onClick = null)
                        Text(label, Modifier.padding(start = 10.dp))
                    }
                }
            }
        },
        shape = RoundedCornerShape(28.dp),
    )
}

/**
 * Confirms deleting a comment. While `submitting` the buttons are disabled and the dialog can't be
 * dismissed; `error` shows that the last attempt failed; `hasReplies` warns that the replies go too.
 */
@Composable
fun DeleteCommentDialog(
    submitting: Boolean,
    error: Boolean,
    hasReplies: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val singletons = `ComposableSingletons$DeleteCommentDialogKt`
    AlertDialog(
        onDismissRequest = { if (!submitting) onDismiss() },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = !submitting) {
                if (submitting) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                else Text("Удалить", color = MaterialTheme.colorScheme.error)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !submitting, content = singletons.lambda_1) },
        icon = singletons.lambda_2,
        title = singletons.lambda_3,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(if (hasReplies) "Комментарий и ответы на него будут удалены." else "Комментарий будет удалён.")
                if (error) Text("Не удалось удалить комментарий. Попробуйте ещё раз.", color = MaterialTheme.colorScheme.error)
            }
        },
        shape = RoundedCornerShape(28.dp),
    )
}
