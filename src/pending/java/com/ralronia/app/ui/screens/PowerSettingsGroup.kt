/*
 * Lazy-list item body that wraps the power-saving toggle rows in a SettingsGroup. Given the item
 * scope, composer and change bits, it either skips or opens a trace section, emits a SettingsGroup
 * whose content is a remembered PowerSettingsRows bound to the captured settings object, and
 * closes the trace.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import com.ralronia.app.data.PowerSavingSettings

private class PowerSettingsGroup(
    private val power: PowerSavingSettings,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$item`: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
      // The body runs unless the change bits masked with 0x51 equal 0x10 while the composer allows
      // skipping; the item scope parameter is not used.
      if ((`$changed` and 0x51 != 0x10 || !`$composer`.skipping)) {
          if (isTraceInProgress()) {
              traceEventStart(
                  -1441127874,
                  `$changed`,
                  -1,
                  "com.ralronia.app.ui.screens.SettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:375)",
              )
          }
          // The key given to rememberComposableLambda is the same number PowerSettingsRows passes
          // to traceEventStart.
          SettingsGroup(
              rememberComposableLambda(
                  2007328111,
                  true,
                  PowerSettingsRows(power),
              ) as @Composable () -> Unit,
          )
          if (isTraceInProgress()) {
              traceEventEnd()
          }
      } else {
          // When skipped, the composer jumps past this group and the earlier output stays as it
          // was.
          `$composer`.skipToGroupEnd()
      }
    }
}
