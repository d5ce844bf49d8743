/*
 * Click handler that starts managing one story. It clears any earlier error first, then stores the
 * story in management.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.StoryDto

internal class StoryArchiveManageAction(
    private val story: StoryDto,
    private val error: MutableState<String?>,
    private val management: MutableState<StoryDto?>,
) : () -> Unit {
    override fun invoke() {
        error.value = null
        management.value = story
    }
}
