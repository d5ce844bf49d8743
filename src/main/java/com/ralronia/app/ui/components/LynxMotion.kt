/*
 * Turns the animation and power-saving preferences into motion decisions: whether an area
 * animates, whether the glass effect is on, how long a tween lasts, and which spec to use. Both
 * duration and spec check reduced first, so reduced motion always gives 0 ms or an instant snap.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

import com.ralronia.app.data.AnimationPrefs
import com.ralronia.app.data.PowerSavingPrefs

object LynxMotion {
    fun reduced(area: MotionArea = MotionArea.Screens): Boolean {
        val s = AnimationPrefs.current
        // Any single source disables motion: the system setting, power saving, style "none", or
        // the area's own toggle being off.
        return AnimationPrefs.systemReduced || PowerSavingPrefs.current.reduceAnimations || s.style == "none" || when (area) { MotionArea.Screens -> !s.screens; MotionArea.Menus -> !s.menus; MotionArea.Messages -> !s.messages; MotionArea.Reactions -> !s.reactions; MotionArea.Stories -> !s.stories }
    }
    /**
     * Calls reduced() with its default Screens area, so turning off screen animations also turns
     * off glass.
     */
    val glass: Boolean get() = AnimationPrefs.current.let { it.liquidGlass && it.effects != "minimal" && !AnimationPrefs.lowRam && !PowerSavingPrefs.current.disableDecorativeMotion && !reduced() }
    fun duration(base: Int, area: MotionArea = MotionArea.Screens): Int {
        if (reduced(area)) return 0
        val s = AnimationPrefs.current
        val style = when (s.style) { "fast" -> .65f; "soft" -> 1.4f; "smooth" -> 1.25f; "liquid" -> 1.2f; else -> 1f }
        // Scales by style and divides by speed; base 180, style "fast", speed 1.3 gives 180 × 0.65
        // / 1.3 = 90. The floor of 1 keeps 0 meaning reduced only.
        return (base * style / s.speed).toInt().coerceAtLeast(1)
    }
    fun <T> spec(base: Int = 180, area: MotionArea = MotionArea.Screens): FiniteAnimationSpec<T> {
        if (reduced(area)) return snap()
        val s = AnimationPrefs.current
        // Spring ignores base; stiffness grows with speed squared, so speed 2 gives 2080.
        if (s.style == "spring") return spring(dampingRatio = .76f, stiffness = s.speed * 520f * s.speed)
        val d = duration(base, area)
        // "fast", "smooth" and unknown styles all use FastOutSlowInEasing.
        val easing = when (s.style) { "soft" -> LinearOutSlowInEasing; "liquid" -> CubicBezierEasing(.22f, .80f, .22f, 1f); else -> FastOutSlowInEasing }
        return tween(d, 0, easing)
    }
}
