/*
 * The composable body of the speed menu: one row per fixed playback rate, then a divider and a
 * loop toggle row. Each rate row pairs a RateLabel with a SelectSpeed callback. A row is marked
 * selected when its rate equals the controller's current speed, and the loop row reflects and
 * flips controller.looping.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Built once at file level and reused on every composition, since the loop label has no inputs.
 */
private val loop: @Composable () -> Unit = { Text("Повтор") }

internal class SpeedMenuContent(
    private val controller: LynxVideoController,
    private val speedMenu: MutableState<Boolean>,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableLongState,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Selection uses exact float equality, so a controller speed of 1.25f marks no row. Only
        // these five values can match.
        listOf(0.2f, 0.5f, 1f, 1.5f, 2f).forEach { rate ->
            LynxMenuItem(
                label = { RateLabel(rate)() },
                selected = controller.speed == rate,
                onClick = SelectSpeed(
                    controller = controller,
                    rate = rate,
                    speedMenu = speedMenu,
                    controls = controls,
                    interaction = interaction,
                ),
            )
        }
        HorizontalDivider(color = Color.White.copy(alpha = 0.12f))
        // The label is passed positionally. ToggleLoop also closes the speed menu after flipping
        // looping.
        LynxMenuItem(
            loop,
            selected = controller.looping,
            onClick = ToggleLoop(controller, speedMenu, controls, interaction),
        )
    }
}
