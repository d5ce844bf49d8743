/*
 * Adds four pill items to a lazy list in a fixed order, all sharing one selected-section state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal fun LazyListScope.SectionPillRow(section: MutableState<String>) {
    item { sectionPillItem1(section) }
    item { sectionPillItem2(section) }
    item { sectionPillItem3(section) }
    item { StoriesPillItem(section) }
}
