/*
 * Holds one theme preset: bilingual titles and descriptions, a dark flag and eight colors stored
 * as Long.
 */
package com.ralronia.app.data

data class AppThemePreset(
    val id: String,
    val titleRu: String,
    val titleEn: String,
    val descriptionRu: String,
    val descriptionEn: String,
    val dark: Boolean,
    val primary: Long,
    val secondary: Long,
    val background: Long,
    val surface: Long,
    val surfaceAlt: Long,
    val onBackground: Long,
    val onSurfaceVariant: Long,
    val outline: Long,
)
