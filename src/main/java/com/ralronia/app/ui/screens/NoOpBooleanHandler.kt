/*
 * Boolean callback that ignores its argument and does nothing.
 */
package com.ralronia.app.ui.screens

private object NoOpBooleanHandler : (Boolean) -> Unit { override fun invoke(success: Boolean) = Unit }
