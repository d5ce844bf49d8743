/*
 * Builds one audience's exceptions card: a title, an add row that only flips shared state for a
 * picker, and one row per stored exception. Each exception row is removed through its own
 * ExceptionRemoveAction.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.MediaAudience

class ExceptionsCardContent(
    private val audience: MediaAudience,
    private val query: MutableState<String>,
    private val picker: MutableState<Boolean>,
    private val context: Context,
    private val revision: MutableIntState,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Text("Исключения", color = MaterialTheme.colorScheme.primary)
        // The query is emptied before the flag is raised, so the picker opens with no leftover
        // search text.
        StorageRow("+ Добавить исключение", onClick = { query.value = ""; picker.value = true })
        DataStorage.exceptions(audience).forEach { (id, state) ->
            // The entity's stored display name, or its id when none was saved
            StorageRow(
                (if (state == "always") "Всегда сохранять" else "Никогда не сохранять") + ": " +
                    context.getSharedPreferences("lynx_data_storage", Context.MODE_PRIVATE).getString("entity:$id", id),
                value = "Удалить",
                onClick = ExceptionRemoveAction(audience, id, revision),
            )
        }
    }
}
