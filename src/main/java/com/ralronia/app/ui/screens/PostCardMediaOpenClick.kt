package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Unit is never null, so the run block fires only without onMediaOpen.
 */
class PostCardMediaOpenClick(private val onMediaOpen: (() -> Unit)?, private val mediaOpen: MutableState<Boolean>) : () -> Unit {
    /** Если передан внешний обработчик — вызываем его, иначе открываем встроенный просмотрщик. */
    override fun invoke() { onMediaOpen?.invoke() ?: run { mediaOpen.value = true } }
}
