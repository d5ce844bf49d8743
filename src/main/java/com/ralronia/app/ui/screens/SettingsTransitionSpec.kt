/*
 * Chooses the enter and exit animation for each settings page change, based on the initial and
 * target pages. It first works out a sign, direction, and passes it to both offset classes. The
 * new page then slides in from one side while the old page slides toward the other, and both sides
 * also fade.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import com.ralronia.app.ui.components.LynxMotion
import com.ralronia.app.ui.components.MotionArea

// Page transition of the settings screen. Going back to MAIN, or from one
// of the privacy detail pages back to PRIVACY, slides the other way.
internal object SettingsTransitionSpec : (AnimatedContentTransitionScope<SettingsPage>) -> ContentTransform {
    override operator fun invoke(
        scope: AnimatedContentTransitionScope<SettingsPage>,
    ): ContentTransform {
        val MAIN = SettingsPage.MAIN
        val PRIVACY = SettingsPage.PRIVACY
        LynxMotion.reduced(MotionArea.Screens)
        // Backward moves give -1: any move into MAIN, or into PRIVACY from LAST_SEEN, CALLS,
        // FOLLOWERS or FOLLOWING. With width 1000 and direction 1, the new page starts at x=200
        // and the old page ends at x=-125. With -1, these become -200 and 125.
        val direction = if (scope.targetState == MAIN) -1
            else if (scope.targetState == PRIVACY &&
                scope.initialState in setOf(
                    SettingsPage.LAST_SEEN,
                    SettingsPage.CALLS,
                    SettingsPage.FOLLOWERS,
                    SettingsPage.FOLLOWING,
                )
            ) -1
            else 1
        // togetherWith runs the enter side (slide 220, fade 180) and the exit side (slide 180,
        // fade 140) at the same time. Each value goes to LynxMotion.spec for MotionArea.Screens.
        return (
            slideInHorizontally(
                initialOffsetX = SettingsSlideInOffset(direction),
                animationSpec = LynxMotion.spec(220, MotionArea.Screens),
            ) + fadeIn(LynxMotion.spec(180, MotionArea.Screens))
        ) togetherWith (
            slideOutHorizontally(
                targetOffsetX = SettingsSlideOutOffset(direction),
                animationSpec = LynxMotion.spec(180, MotionArea.Screens),
            ) + fadeOut(LynxMotion.spec(140, MotionArea.Screens))
        )
    }
}
