/*
 * Lazy list item that wraps StorageCardContent in a StorageCard and passes the same scanning, scan
 * and page states through unchanged.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CacheItem

internal class StorageCardItem(
    private val scanning: MutableState<Boolean>,
    private val scan: MutableState<List<CacheItem>>,
    private val page: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        StorageCard {
            // The card's content lambda has a ColumnScope receiver, and that receiver is passed on
            // as the content object's argument.
            StorageCardContent(scanning, scan, page)(this)
        }
    }
}
