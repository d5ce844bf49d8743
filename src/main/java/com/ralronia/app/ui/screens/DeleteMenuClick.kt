/*
 * Click handler that closes the menu and then runs the supplied delete callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DeleteMenuClick(

    private val onDelete: () -> Unit,

    private val menu: MutableState<Boolean>,

) : () -> Unit {



    override fun invoke() {

        menu.value = false

        onDelete()

    }

}
