/*
 * Renders the action list for one message. Each row writes to Compose state owned by the caller,
 * then sets actionMessage to null so the menu closes. The copy and edit rows appear only when
 * their conditions hold. The forward and select rows both work on selectedIds: forwarding replaces
 * the selection, and selecting adds to it.
 */
package com.ralronia.app.ui.screens

import android.content.ClipData
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.MessageDto
import com.ralronia.app.ui.icons.LynxIcons

internal class MessageActionMenu(
    private val m: MessageDto,
    private val myUserId: Long?,
    private val replyTarget: androidx.compose.runtime.MutableState<MessageDto?>,
    private val selectedIds: androidx.compose.runtime.MutableState<Set<Long>>,
    private val actionMessage: androidx.compose.runtime.MutableState<MessageDto?>,
    private val context: android.content.Context,
    private val editMessage: androidx.compose.runtime.MutableState<MessageDto?>,
    private val batchForwardOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val batchBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val batchRequestId: androidx.compose.runtime.MutableState<String>,
    private val deleteMessage: androidx.compose.runtime.MutableState<MessageDto?>
) {
    @Composable
    fun Content() {
        Column(modifier = androidx.compose.ui.Modifier.padding(vertical=6.dp), verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top, horizontalAlignment = androidx.compose.ui.Alignment.Start) {
            // Replying also empties the current selection.
            MessageActionRow(LynxIcons.Default.reply, "Ответить") { replyTarget.value = m; selectedIds.value = emptySet(); actionMessage.value = null }
            // Shown only for non-blank text; copies the raw text to the system clipboard as plain
            // text labelled "Lynx message".
            if (m.text.isNotBlank()) MessageActionRow(LynxIcons.Default.description, "Копировать") { val cm = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager; cm.setPrimaryClip(ClipData.newPlainText("Lynx message", m.text)); actionMessage.value = null }
            // Offered only for the user's own text messages; a null myUserId hides this row.
            if (myUserId != null && m.sender_id == myUserId && m.kind == "text") MessageActionRow(LynxIcons.Default.edit, "Редактировать") { editMessage.value = m; actionMessage.value = null }
            // Replaces any existing selection with just this message before opening batch
            // forwarding.
            MessageActionRow(LynxIcons.Default.reply, "Переслать") { selectedIds.value = setOf(m.id); batchForwardOpen.value = true; actionMessage.value = null }
            // Already-selected ids skip selectMessage, so the selection stays unchanged.
            MessageActionRow(LynxIcons.Outlined.checkCircle, "Выбрать") { if (m.id !in selectedIds.value) selectMessage(batchBusy, selectedIds, batchRequestId, m); actionMessage.value = null }
            // Only records the target in deleteMessage; this row deletes nothing itself.
            MessageActionRow(LynxIcons.Default.delete, "Удалить", true) { deleteMessage.value = m; actionMessage.value = null }
        }
    }
}
