/*
 * Declares three internal stages, in ordinal order identity, code, profile.
 */
package com.ralronia.app.ui.screens

internal enum class RegisterStep { IDENTITY, CODE, PROFILE }
