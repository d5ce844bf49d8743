/*
 * Draws a storage card with one row per cache kind, then a button that asks to clear the selected
 * kinds. All state comes in as MutableState holders: scan supplies the items, each row toggles its
 * kind in selected, scanning disables the button, and a click copies the selection into
 * clearConfirm for whatever observes it to handle.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.CacheItem
import com.ralronia.app.data.MediaKind
import com.ralronia.app.data.formatStorageBytes
import com.ralronia.app.ui.components.LynxRoundedCheckbox

@Composable
internal fun LazyItemScope.StorageCardItem(
    scan: MutableState<List<CacheItem>>,
    selected: MutableState<Set<MediaKind>>,
    scanning: MutableState<Boolean>,
    clearConfirm: MutableState<Set<MediaKind>>,
) {
    StorageCard {
        // The total covers every scanned item. An item whose kind is not in cacheKinds still
        // counts here but gets no row of its own.
        val total = scan.value.sumOf { it.bytes }

        // Each kind's bytes come from filtering the scan on every recomposition. A kind with no
        // items shows 0 bytes and 0%.
        cacheKinds.forEach { kind ->
            val bytes = scan.value.filter { it.kind == kind }.sumOf { it.bytes }
            // The whole row is the tap target. Its handler is remembered per kind, but it reads
            // selected.value when called, so the cached lambda always works on the latest set.
            Row(
                Modifier.fillMaxWidth()
                    .toggleable(
                        value = kind in selected.value,
                        role = Role.Checkbox,
                        onValueChange = remember(kind) {
                            { checked: Boolean ->
                                selected.value = if (checked) selected.value + kind else selected.value - kind
                            }
                        },
                    )
                    .padding(vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onCheckedChange is null because the Row's toggleable handles the tap. The
                // checkbox only displays the state.
                LynxRoundedCheckbox(checked = kind in selected.value, onCheckedChange = null)
                // The dot's draw lambda is also remembered per kind, and its colour comes from
                // storageColor(kind).
                Canvas(
                    Modifier.size(8.dp),
                    onDraw = remember<DrawScope.() -> Unit>(kind) { { drawCircle(storageColor(kind)) } },
                )
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives the label the leftover width, which pushes the share and size
                // to the row's end.
                Text(kind.label, modifier = Modifier.weight(1f))
                // Integer division truncates: 1 of 3 bytes shows 33%, so the row shares can add up
                // to less than 100. A zero total shows 0% instead of dividing by zero.
                val share = if (total > 0) bytes * 100 / total else 0L
                Text("$share%", style = MaterialTheme.typography.labelSmall)
                Text(
                    formatStorageBytes(bytes),
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(start = 10.dp),
                )
            }
        }

        // Selecting only kinds with no scanned items keeps the button disabled, as does a running
        // scan.
        val canClear = !scanning.value && scan.value.any { it.kind in selected.value }
        // The remembered click handler reads selected.value at click time, so clearConfirm gets
        // the current selection rather than one captured earlier.
        Button(
            onClick = remember { { clearConfirm.value = selected.value } },
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            enabled = canClear,
        ) {
            // The label sums only the selected kinds. For example, selected kinds holding 10 and 5
            // bytes pass 15 to formatStorageBytes.
            Text("Очистить выбранное: ${formatStorageBytes(scan.value.filter { it.kind in selected.value }.sumOf { it.bytes })}")
        }
    }
}
