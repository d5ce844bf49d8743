/*
 * Click handler that hides the menu first and then calls the supplied edit callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class EditMenuClick(

    private val onEdit: () -> Unit,

    private val menu: MutableState<Boolean>,

) : () -> Unit {



    override fun invoke() {

        menu.value = false

        onEdit()

    }

}
