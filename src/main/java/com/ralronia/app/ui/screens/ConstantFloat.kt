/*
 * Provider that returns the float fixed at construction on every call.
 */
package com.ralronia.app.ui.screens

private class ConstantFloat(private val value: Float) : () -> Float {
  override fun invoke() = value
}
