package com.ralronia.app.ui.components

/**
 * The places, where the animation has its own purpose.
 */
enum class MotionArea {
    Screens,
    Menus,
    /**
     * MessageSelectionCheck passes this area to its check animation.
     */
    Messages,
    Reactions,
    Stories
}
