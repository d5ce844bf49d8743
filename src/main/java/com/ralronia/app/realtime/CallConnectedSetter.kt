/*
 * Writes each boolean it receives into RealtimeManager's shared call-connected state.
 */
package com.ralronia.app.realtime

internal object CallConnectedSetter : (Boolean) -> Unit {
  override fun invoke(p1: Boolean) {
    RealtimeManager._callConnected.value = p1
  }
}
