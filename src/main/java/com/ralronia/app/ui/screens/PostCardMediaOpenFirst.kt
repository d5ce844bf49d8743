package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * The built-in viewer always starts at index 0; onMediaOpen, when given, receives no index.
 */
class PostCardMediaOpenFirst(private val onMediaOpen: (() -> Unit)?, private val mediaOpenIndex: MutableIntState, private val mediaOpen: MutableState<Boolean>) : () -> Unit {
    /** Если передан внешний обработчик — вызываем его, иначе открываем встроенный просмотрщик с первого элемента. */
    override fun invoke() { onMediaOpen?.invoke() ?: run { mediaOpenIndex.intValue = 0; mediaOpen.value = true } }
}
