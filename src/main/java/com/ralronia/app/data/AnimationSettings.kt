/*
 * An immutable bundle of animation preferences. Its defaults match the fallbacks AnimationPrefs
 * uses when reading stored values.
 */
package com.ralronia.app.data

data class AnimationSettings(
    val style: String = "standard",
    val speed: Float = 1f,
    val effects: String = "standard",
    val screens: Boolean = true,
    val menus: Boolean = true,
    val messages: Boolean = true,
    val reactions: Boolean = true,
    val stories: Boolean = true,
    val liquidGlass: Boolean = true
)
