/*
 * Builds the screen-switch transition for content keyed by an Int, pairing a fade-in with a
 * fade-out via togetherWith so both run at once; LynxMotion supplies their specs from 180 and 120
 * for the Screens area.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith

import com.ralronia.app.ui.components.LynxMotion
import com.ralronia.app.ui.components.MotionArea

object ContentTransitionFactory : (AnimatedContentTransitionScope<Int>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<Int>): ContentTransform {
        LynxMotion.reduced(MotionArea.Screens)
        return fadeIn(LynxMotion.spec(180, MotionArea.Screens))
            .togetherWith(fadeOut(LynxMotion.spec(120, MotionArea.Screens)))
    }
}
