/*
 * Draws a chat header on the theme background color, with the navigation slot at the start, the
 * actions row at the end and the title between them. Size callbacks on the two side slots write
 * pixel widths into remembered state. That state is read in the same composition to derive the
 * title's padding, so each width change recomposes the header with updated padding.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * Centered-title chat header. The navigation icon and the actions sit at the
 * two ends of the bar; the wider of their measured widths (plus 4dp) is used
 * as symmetric horizontal padding for the title, so the title stays centered
 * against the full bar width.
 */
@Composable
fun LynxChatTopBar(
    title: @Composable () -> Unit,
    navigationIcon: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit,
) {
    // Widths are in pixels and start at 0, so the first frame pads the title by only 4dp. The
    // padding settles once both slots have reported their sizes.
    var navWidth by remember { mutableIntStateOf(0) }
    var actionsWidth by remember { mutableIntStateOf(0) }
    // For example, with nav at 48px, actions at 96px and density 2, this gives 48dp, so the title
    // gets 52dp on each side.
    val breathing = with(LocalDensity.current) { maxOf(navWidth, actionsWidth).toDp() }

    Surface(color = MaterialTheme.colorScheme.background) {
        // The insets padding comes before the height, so the 64dp content area sits below the
        // insets rather than including them.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(TopAppBarDefaults.windowInsets)
                .height(64.dp),
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .onSizeChanged { navWidth = it.width },
            ) { navigationIcon() }

            Row(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .onSizeChanged { actionsWidth = it.width },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) { actions() }

            // This box spans the full width over both side slots. The padding narrows the title's
            // constraints, which keeps the title clear of whichever side slot is wider.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .padding(horizontal = breathing + 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The titleMedium style becomes the default for text in the title slot, and the
                // slot can still set its own style.
                ProvideTextStyle(MaterialTheme.typography.titleMedium) {
                    title()
                }
            }
        }
    }
}
