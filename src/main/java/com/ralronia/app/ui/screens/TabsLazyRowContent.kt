/*
 * Fills a lazy row with one item per tabs entry, each drawn by a single shared TabItemContent
 * given its index.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlin.Function1
import kotlin.Pair
import kotlin.Unit

internal class TabsLazyRowContent(
    private val tabs: List<Pair<String, String>>,
    private val tab: MutableState<String>,
) : Function1<androidx.compose.foundation.lazy.LazyListScope, Unit> {
    override fun invoke(p1: androidx.compose.foundation.lazy.LazyListScope) {
        val content = TabItemContent(tabs, tab)
        // No key is given, so items are identified by their position.
        p1.items(tabs.size) { i -> content(this, i) }
    }
}
