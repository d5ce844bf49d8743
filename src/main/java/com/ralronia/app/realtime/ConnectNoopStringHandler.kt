/*
 * A string callback that accepts any value and discards it.
 */
package com.ralronia.app.realtime

internal object ConnectNoopStringHandler : (String) -> Unit {
  override fun invoke(p1: String) {
    // Intentionally ignored.
  }
}
