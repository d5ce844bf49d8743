/*
 * Gives the status line a crossfade: new content fades in with a 140 spec while old content fades
 * out with a 100 spec, both built by LynxMotion for the Messages area.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith

import com.ralronia.app.ui.components.LynxMotion
import com.ralronia.app.ui.components.MotionArea

internal object ChatStatusTransform : (AnimatedContentTransitionScope<Triple<Boolean, Boolean, String>>) -> ContentTransform {
    /**
     * The scope is not read, so every state change, including a text-only change, gets this same
     * crossfade.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<Triple<Boolean, Boolean, String>>): ContentTransform =
        fadeIn(LynxMotion.spec(140, MotionArea.Messages)) togetherWith
            fadeOut(LynxMotion.spec(100, MotionArea.Messages))
}
