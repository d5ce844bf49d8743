/*
 * Content body that receives outer PaddingValues and shows the power-saving settings as a
 * LazyColumn filling its space, inset by those values, with 14 dp of content padding and 12 dp
 * between items. The list builder, PowerSettingsList, sits in the composer's remembered slot and
 * is replaced only when needed.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.PowerSavingSettings

private class PowerSettingsPadding(
    private val power: PowerSavingSettings,
) : Function3<PaddingValues, Composer, Int, Unit> {
    override fun invoke(
        it: PaddingValues,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        var `$changed` = `$changed`
        // If the caller left the bits under 0xe unset, the composer is asked whether the padding
        // changed, recording 0x4 for changed or 0x2 for unchanged; for example, 0 with unchanged
        // padding becomes 0x2.
        if (`$changed` and 0xe == 0) {
          `$changed` = `$changed` or (if (`$composer`.changed(`it`)) 0x4 else 0x2)
      }
      // Continuing that example, 0x2 masked with 0x5b is 0x2, not 0x12, so the body runs; it is
      // skipped only when the masked bits are exactly 0x12 and the composer allows skipping.
      if (`$changed` and 0x5b != 0x12 || !`$composer`.skipping) {
          if (isTraceInProgress()) {
              traceEventStart(
                  -345357197,
                  `$changed`,
                  -1,
                  "com.ralronia.app.ui.screens.SettingsScreen.<anonymous>.<anonymous> (SettingsScreen.kt:362)",
              )
          }
          // The list builder is cached until the settings object changes
          `$composer`.startReplaceGroup(-779449223)
          val powerChanged = `$composer`.changed(power)
          var content = `$composer`.rememberedValue()
          // Composer.Empty marks a slot with nothing remembered yet, so the first composition
          // always builds the list, and later ones rebuild it only when changed(power) reports a
          // change.
          if (powerChanged || content === Composer.Empty) {
              content = PowerSettingsList(power)
              `$composer`.updateRememberedValue(content)
          }
          `$composer`.endReplaceGroup()
          // The remembered value comes back untyped and is cast to the list-builder function type
          // before being given to LazyColumn.
          LazyColumn(
              modifier = Modifier.fillMaxSize().padding(`it`),
              contentPadding = PaddingValues(14.dp),
              verticalArrangement = Arrangement.spacedBy(12.dp),
              content = content as LazyListScope.() -> Unit,
          )
          if (isTraceInProgress()) {
              traceEventEnd()
          }
      } else {
          `$composer`.skipToGroupEnd()
      }
    }
}
