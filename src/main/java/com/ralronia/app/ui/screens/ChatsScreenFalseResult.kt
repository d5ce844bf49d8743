/*
 * Builds a handler that ignores its inputs and always calls back false.
 */
package com.ralronia.app.ui.screens

fun chatsScreenFalseResult(): (Long, Boolean, (Boolean) -> Unit) -> Unit = { _, _, callback -> callback(false) }
