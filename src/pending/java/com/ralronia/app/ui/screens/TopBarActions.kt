/*
 * Draws a ⋯ text button in the top bar that opens a dropdown menu, using three shared states. The
 * page name decides whether anything is drawn, the menu flag drives whether the menu is expanded,
 * and the reset-confirmation flag is handed on to the menu content.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.sp

/** Top bar ⋯ menu, shown only on the traffic page. */
internal class TopBarActions(
    private val page: MutableState<String>,
    private val menu: MutableState<Boolean>,
    private val resetConfirm: MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        // This is the same "traffic" string that OpenTrafficPage writes, and on any other page
        // nothing is emitted.
        if (getPage(page) == "traffic") {
            // Putting the button and the menu in one Box anchors the menu at the button's
            // position.
            Box(
                contentAlignment = Alignment.TopStart,
            ) {
                TextButton(
                    onClick = MenuClick(menu = menu),
                ) {
                    Text(
                        text = "⋯",
                        fontSize = 20.sp,
                        color = DsE.ForegroundSecondary,
                    )
                }
                // The expansion, dismissal and item content all take the same menu state, so the
                // button click and the dismiss callback act on one flag.
                DropdownMenu(
                    expanded = isMenuOpen(menu = menu),
                    onDismissRequest = MenuDismiss(menu = menu),
                    content = MenuContent(menu = menu, resetConfirm = resetConfirm),
                )
            }
        }
    }
}
