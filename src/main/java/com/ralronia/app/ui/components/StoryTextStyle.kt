/*
 * Story text overlay settings, defaulting to opaque white text at y 0.5, size 0.065.
 */
package com.ralronia.app.ui.components

data class StoryTextStyle(val text: String = "", val color: Int = 0xFFFFFFFF.toInt(), val alignment: Int = 1, val font: String = "Roboto", val y: Float = 0.5f, val size: Float = 0.065f)
