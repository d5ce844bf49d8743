/*
 * Builds the lazy list for the power-saving settings: first a fixed item whose content is a shared
 * singleton lambda, then an item whose content is PowerSettingsGroup bound to the captured
 * settings object.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.ralronia.app.data.PowerSavingSettings

private class PowerSettingsList(
    private val power: PowerSavingSettings,
) : Function1<LazyListScope, Unit> {
    override fun invoke(`$this$LazyColumn`: LazyListScope) {
      // Neither item sets a key or content type, so the list tells them apart by position, with
      // the fixed item always first.
      `$this$LazyColumn`.item(
          contentType = null,
          key = null,
          content = `ComposableSingletons$SettingsScreenKt`.`lambda-8`,
      )
      // The group's lambda key is the same number PowerSettingsGroup passes to traceEventStart.
      `$this$LazyColumn`.item(
          contentType = null,
          key = null,
          content =
              composableLambdaInstance(
                  -1441127874,
                  true,
                  PowerSettingsGroup(power),
              ) as @Composable LazyItemScope.() -> Unit,
      )
    }
}
