/*
 * Supplies the AnimatedContent transition a category card uses when its Boolean state flips; the
 * duration is chosen afresh on each transition from the current power-saving preferences.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import com.ralronia.app.data.PowerSavingPrefs

// Crossfade of 140 ms, or an instant switch when power saving asks for reduced animations.
private object CategoryCardTransition : (AnimatedContentTransitionScope<Boolean>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<Boolean>): ContentTransform {
        // With d at 0, both tweens finish at once, so the fade in and the fade out collapse into a
        // direct content swap.
        val d = if (PowerSavingPrefs.current.reduceAnimations) 0 else 140
        return fadeIn(tween(d)) togetherWith fadeOut(tween(d))
    }
}
