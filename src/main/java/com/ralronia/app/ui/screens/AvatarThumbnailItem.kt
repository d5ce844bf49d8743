/*
 * Draws one 76 dp rounded photo thumbnail with a selection border and an accessibility label, and
 * selects its photo when clicked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

internal class AvatarThumbnailItem(
    private val items: List<String>,
    private val current: MutableIntState,
    private val photos: List<String>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Items gives the image and photos gives only the label's total; the row passes the same
        // list for both.
        val item = items[index]
        // Reading the state here makes the thumbnail recompose when the selection changes.
        val selected = index == current.intValue
        // The click action is remembered per index and state, so recomposition reuses one
        // instance. The selected thumbnail gets a 2 dp white border, and the others get 1 dp at
        // 22% alpha.
        Surface(
            modifier = Modifier
                .size(76.dp)
                .clickable(onClick = remember(index, current) { AvatarSelectAction(index, current) })
                .semantics(mergeDescendants = false, properties = AvatarContentDescription(index, photos)),
            shape = RoundedCornerShape(15.dp),
            color = Color.Black,
            border = BorderStroke(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) Color.White else Color.White.copy(alpha = 0.22f),
            ),
            content = AvatarPageImage(item),
        )
    }
}
