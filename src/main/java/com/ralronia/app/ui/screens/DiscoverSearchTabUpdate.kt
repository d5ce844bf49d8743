package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

// While searching the value picks the search tab, otherwise it switches the section.
private class DiscoverSearchTabUpdate(
    private val section: MutableState<String>,
    private val searchTab: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // The section is checked on each call, so one handler serves both the search tabs and the
        // section row.
        if (getSection(section) == "search") {
            setSearchTab(searchTab, value)
        } else setSection(section, value)
    }
}
