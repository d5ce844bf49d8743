/*
 * Holds the call screen's content lambdas as vars on one object, so each is created once and
 * shared by every caller. Two feed the encryption dialog, one is a white text label, and most draw
 * white icons: collapse arrow, hang-up, call and camera switch. The last draws nothing. The icons
 * come from three sources: LynxIcons, QuickIcons and an app drawable resource.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

import com.ralronia.app.R
import com.ralronia.app.ui.components.QuickIcons
import com.ralronia.app.ui.icons.LynxIcons

// Shared composable lambdas of the call screen.
internal object `ComposableSingletons$CallScreenKt` {
    // Text button content of the encryption dialog.
    internal var lambda_1: @Composable RowScope.() -> Unit = {
        Text("\u041f\u043e\u043d\u044f\u0442\u043d\u043e")
    }

    // Title of the encryption dialog.
    internal var lambda_2: @Composable () -> Unit = {
        Text("\u0421\u043a\u0432\u043e\u0437\u043d\u043e\u0435 \u0448\u0438\u0444\u0440\u043e\u0432\u0430\u043d\u0438\u0435")
    }

    /**
     * Uses a RowScope receiver like lambda_1, so it fits the same kind of Row-based slot, such as
     * a button's content.
     */
    internal var lambda_3: @Composable RowScope.() -> Unit = {
        Text("\uD83D\uDD12", color = Color.White)
    }

    /**
     * This is the only icon here given a content description, so it is the only one announced by
     * accessibility services.
     */
    internal var lambda_4: @Composable () -> Unit = {
        Icon(
            LynxIcons.Default.KeyboardArrowDown,
            "\u0421\u0432\u0435\u0440\u043d\u0443\u0442\u044c \u0437\u0432\u043e\u043d\u043e\u043a",
            tint = Color.White
        )
    }

    /**
     * Same body as lambda_8; both draw QuickIcons.HangUp with no content description.
     */
    internal var lambda_5: @Composable () -> Unit = {
        Icon(QuickIcons.HangUp, null, tint = Color.White)
    }

    /**
     * Loads its icon through painterResource from an app drawable rather than from a LynxIcons or
     * QuickIcons vector.
     */
    internal var lambda_6: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.lynx_call_solar), null, tint = Color.White)
    }

    internal var lambda_7: @Composable () -> Unit = {
        Icon(LynxIcons.Default.Cameraswitch, null, tint = Color.White)
    }

    internal var lambda_8: @Composable () -> Unit = {
        Icon(QuickIcons.HangUp, null, tint = Color.White)
    }

    /**
     * Draws nothing, for a slot that needs a lambda but should show no content.
     */
    internal var lambda_9: @Composable () -> Unit = {
    }
}
