/*
 * Gives the bubble shape the configured radius on every corner except one 6dp bottom corner. That
 * corner is bottomEnd for your own messages and bottomStart for others.
 */
@file:JvmName("ChatAppearancePrefsKt")

package com.ralronia.app.data

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

fun ChatAppearance.bubbleShape(mine: Boolean) =
    RoundedCornerShape(
        topStart = bubbleRadiusDp.dp,
        topEnd = bubbleRadiusDp.dp,
        bottomStart = if (mine) bubbleRadiusDp.dp else 6.dp,
        bottomEnd = if (mine) 6.dp else bubbleRadiusDp.dp
    )
