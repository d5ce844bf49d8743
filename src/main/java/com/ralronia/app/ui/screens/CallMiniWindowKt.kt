/*
 * Holds the two content lambdas of the call mini window as vars on one object, so callers read the
 * same instances and can reassign them. Each draws the CallEnd icon from LynxIcons, tinted white,
 * with the same escaped content description.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.ralronia.app.ui.icons.LynxIcons

// Shared composable lambdas of the call mini window: both draw the white hang-up icon.
internal object `ComposableSingletons$CallMiniWindowKt` {
    /**
     * Passes a non-null content description, so accessibility services announce this icon.
     */
    internal var lambda_1: @Composable () -> Unit = {
        Icon(
            LynxIcons.Default.CallEnd,
            "\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c",
            tint = Color.White
        )
    }

    /**
     * Same body as lambda_1; changing the icon or its text in one leaves the other as it was.
     */
    internal var lambda_2: @Composable () -> Unit = {
        Icon(
            LynxIcons.Default.CallEnd,
            "\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c",
            tint = Color.White
        )
    }
}
