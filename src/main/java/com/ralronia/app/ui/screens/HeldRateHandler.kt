/*
 * Writes each received rate, null included, straight into a shared state.
 */
package com.ralronia.app.ui.screens

internal class HeldRateHandler(
  private val heldRate: androidx.compose.runtime.MutableState<Float?>,
) : (Float?) -> Unit {
  override fun invoke(value: Float?) {
    heldRate.value = value
  }
}
