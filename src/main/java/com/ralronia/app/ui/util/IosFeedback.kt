package com.ralronia.app.ui.util

/**
 * Stand-in: the feedback after a copy. Its haptic tick needs a device's vibration motor and no
 * context reaches this object, so here it does nothing.
 */
object IosFeedback {
    fun copy() = Unit
}
