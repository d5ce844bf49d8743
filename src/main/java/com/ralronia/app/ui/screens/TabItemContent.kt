/*
 * Draws one tab cell of a lazy row from tabs[i]. The pair's first value identifies the tab and the
 * second is the visible label. The cell is selected when the shared tab state equals that first
 * value, which sets the text color, the font weight and the underline. A click writes the first
 * value into tab through a remembered SelectTabAction.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.Pair

// One tab of the media tab row: label plus an underline shown when selected.
internal class TabItemContent(
    private val tabs: List<Pair<String, String>>,
    private val tab: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must lie in 0 until tabs.size, as TabsLazyRowContent supplies; otherwise the lookup
        // throws.
        val item = tabs[i]
        val selected = tab.value == item.first
        // Keyed on the pair, so the handler is reused across recompositions and rebuilt only when
        // a different pair lands at this index.
        val onClick = remember(item) { SelectTabAction(item, tab) }
        // selectable with Role.Tab reports the selected flag and the tab role to accessibility
        // services.
        Column(
            modifier = Modifier
                .selectable(
                    selected = selected,
                    role = Role.Tab,
                    onClick = onClick
                )
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                item.second,
                color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
            )
            Spacer(Modifier.height(4.dp))
            // The underline keeps its 3 dp height when unselected and only shrinks to zero width,
            // so every cell has the same height and the row does not jump when the selection
            // moves.
            Box(
                modifier = Modifier.height(3.dp)
                    .width(if (selected) 28.dp else 0.dp)
                    .clip(CircleShape)
                    .background(if (selected) MaterialTheme.colorScheme.primary else Color.Transparent)
            )
        }
    }
}
