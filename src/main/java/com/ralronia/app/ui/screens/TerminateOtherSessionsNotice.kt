/*
 * Shows a fixed Russian notice, not routed through LynxLocale, that chosen devices must sign in
 * again.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object TerminateOtherSessionsNotice {
  @Composable
  public fun invoke() {
    Text("На выбранных устройствах потребуется снова войти в Lynx. Этот сеанс останется активным.")
  }
}
