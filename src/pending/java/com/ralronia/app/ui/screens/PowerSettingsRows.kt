/*
 * Emits three toggle rows for the power-saving settings, separated by dividers, for interface
 * animations, decorative animations and the realtime visual rate. Each row gets a title and
 * subtitle picked by LynxLocale.tr from a Russian and an English string, the current flag read
 * from the settings object, and a handler that writes the toggled value back into that same
 * object. Each handler sits in its own keyed replace group with its own remembered slot.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.data.PowerSavingSettings

private class PowerSettingsRows(
    private val power: PowerSavingSettings,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // The body runs unless the change bits masked with 0xb equal 0x2 while the composer allows
        // skipping; for example, 0x2 on a skipping composer goes to skipToGroupEnd.
        if ((`$changed` and 0xb != 0x2 || !`$composer`.skipping)) {
          if (isTraceInProgress()) {
              traceEventStart(
                  2007328111,
                  `$changed`,
                  -1,
                  "com.ralronia.app.ui.screens.SettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:376)",
              )
          }
          // Each toggle handler is cached until the settings object changes
          `$composer`.startReplaceGroup(-1386702413)
          val reduceChanged = `$composer`.changed(power)
          var onReduceAnimations = `$composer`.rememberedValue()
          if (reduceChanged || onReduceAnimations === Composer.Empty) {
              // While the caller keeps passing the same settings object, a toggle that only writes
              // this property leaves changed(power) false, so the remembered handler is reused.
              onReduceAnimations = { value: Boolean -> power.reduceAnimations = value }
              `$composer`.updateRememberedValue(onReduceAnimations)
          }
          `$composer`.endReplaceGroup()
          // The slot holds an untyped value, so the handler is cast back to its function type here
          // and for each later row.
          ToggleSettingsRow(
              LynxLocale.tr("Отключить анимации интерфейса", "Disable interface animations"),
              LynxLocale.tr(
                  "Отправка сообщений, раскрытие кружков, нажатия кнопок и переходы",
                  "Message sending, round videos, button presses and transitions",
              ),
              power.reduceAnimations,
              onReduceAnimations as (Boolean) -> Unit,
          )
          SettingsDivider()
          // A separate keyed replace group keeps this handler's slot apart from the first row's;
          // the same check on power decides whether it is rebuilt.
          `$composer`.startReplaceGroup(-1386689030)
          val decorativeChanged = `$composer`.changed(power)
          var onDecorativeMotion = `$composer`.rememberedValue()
          if (decorativeChanged || onDecorativeMotion === Composer.Empty) {
              onDecorativeMotion = { value: Boolean -> power.disableDecorativeMotion = value }
              `$composer`.updateRememberedValue(onDecorativeMotion)
          }
          `$composer`.endReplaceGroup()
          ToggleSettingsRow(
              LynxLocale.tr("Отключить декоративные анимации", "Disable decorative animations"),
              LynxLocale.tr(
                  "Пульсации звонков, индикаторы набора и автопроигрывание кружков",
                  "Call pulses, typing indicators and round video autoplay",
              ),
              power.disableDecorativeMotion,
              onDecorativeMotion as (Boolean) -> Unit,
          )
          SettingsDivider()
          `$composer`.startReplaceGroup(-1386676166)
          val realtimeChanged = `$composer`.changed(power)
          var onRealtimeVisualRate = `$composer`.rememberedValue()
          if (realtimeChanged || onRealtimeVisualRate === Composer.Empty) {
              onRealtimeVisualRate = { value: Boolean -> power.lowerRealtimeVisualRate = value }
              `$composer`.updateRememberedValue(onRealtimeVisualRate)
          }
          `$composer`.endReplaceGroup()
          ToggleSettingsRow(
              LynxLocale.tr("Экономить на визуальном realtime", "Lower realtime visual rate"),
              LynxLocale.tr(
                  "Реже обновлять второстепенные визуальные индикаторы",
                  "Refresh secondary visual indicators less often",
              ),
              power.lowerRealtimeVisualRate,
              onRealtimeVisualRate as (Boolean) -> Unit,
          )
          if (isTraceInProgress()) {
              traceEventEnd()
          }
      } else {
          // When skipped, none of the rows, dividers or handlers is touched, and the earlier
          // output stays.
          `$composer`.skipToGroupEnd()
      }
    }
}
