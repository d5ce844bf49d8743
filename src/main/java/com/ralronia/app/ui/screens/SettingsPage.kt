/*
 * Enumerates fourteen pages, from MAIN to FOLLOWING, including four matching ExceptionKind's
 * names.
 */
package com.ralronia.app.ui.screens

enum class SettingsPage { MAIN, DATA_STORAGE, ABOUT, UPDATES, CHAT_APPEARANCE, POWER_SAVING, NOTIFICATIONS, PRIVACY, SECURITY, DEVICES, LAST_SEEN, CALLS, FOLLOWERS, FOLLOWING }
