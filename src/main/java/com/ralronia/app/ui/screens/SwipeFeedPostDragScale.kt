/*
 * Scales a distance to thirty percent, so 200f becomes 60f.
 */
package com.ralronia.app.ui.screens

object SwipeFeedPostDragScale : (Float) -> Float {
    override fun invoke(x: Float): Float = x * 0.3f
}
