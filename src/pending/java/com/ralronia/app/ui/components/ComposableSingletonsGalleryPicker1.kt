/*
 * Provides two shared content slots for the gallery picker: a close icon with an accessibility
 * description and an access-request label.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

// Shared content lambdas used by the gallery picker.
@Suppress("EXPERIMENTAL_UNSIGNED_LITERALS", "PropertyName", "UnusedReceiverParameter")
internal object `ComposableSingletons$GalleryPickerKt` {
    internal val lambda_1: @Composable () -> Unit = {
        Icon(
            LynxIcons.Default.close
            , "Закрыть галерею"
        )
    }

    /**
     * The RowScope receiver fits row-based slots such as button content. The label text comes from
     * LynxLocale.tr, given a Russian and an English variant.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text(
            LynxLocale.tr("Разрешить доступ", "Allow access")
        )
    }

}
