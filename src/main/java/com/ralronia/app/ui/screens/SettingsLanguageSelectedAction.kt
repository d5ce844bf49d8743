package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.LynxLocale

// Language picked in the settings language dialog: persist the chosen
// locale and close the dialog.
internal class SettingsLanguageSelectedAction(
    private val context: Context,
    private val languageDialog: MutableState<Boolean>,
) : (String) -> Unit {
    /**
     * The code is passed on unchecked, and the dialog closes even if the locale is unchanged.
     */
    override fun invoke(code: String) {
        LynxLocale.set(context, code)
        // This runs after set, so if set throws, the dialog stays open.
        languageDialog.value = false
    }
}
