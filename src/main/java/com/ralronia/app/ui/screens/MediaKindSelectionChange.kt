/*
 * Checkbox callback: checked adds the kind to the selected set, unchecked removes it; repeating
 * either call leaves the set unchanged.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MediaKind

internal class MediaKindSelectionChange(
    private val kind: MediaKind,
    private val selected: MutableState<Set<MediaKind>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        selected.value = if (checked) selected.value + kind else selected.value - kind
    }
}
