/*
 * Supplies reusable content slots for chat action menus: close icons, save labels, gallery-save
 * status texts, a hidden-count notice and a photo-remember button. Each slot is one lambda shared
 * through the object. The row-scoped slots fill row-based content such as buttons, and the others
 * fill plain composable slots. Most labels pass a Russian and an English string to LynxLocale.tr,
 * while the two gallery texts pass a single literal.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

// Shared content lambdas used by the chat action menus.
@Suppress("EXPERIMENTAL_UNSIGNED_LITERALS", "PropertyName", "UnusedReceiverParameter")
internal object `ComposableSingletons$ChatActionMenusKt` {
    /**
     * Unlike lambda_5, this close icon has a null content description, so it carries no spoken
     * label.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Icon(LynxIcons.Default.close, null)
    }

    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text(LynxLocale.tr("Сохранить", "Save"))
    }

    internal val lambda_3: @Composable () -> Unit = {
        Text("Сохранить в галерею")
    }

    internal val lambda_4: @Composable () -> Unit = {
        Text("Сохранено в галерею")
    }

    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Icon(
            LynxIcons.Default.close
            , LynxLocale.tr("Закрыть", "Close")
        )
    }

    internal val lambda_6: @Composable () -> Unit = {
        Text(LynxLocale.tr("Сохранить", "Save"))
    }

    /**
     * Both variants must keep exactly one %d so the same argument, the hidden count, fits either language.
     */
    internal val lambda_7: @Composable (Int) -> Unit = { hidden ->
        Text(LynxLocale.tr("Ещё %d скрыты — мы можем общаться только отсюда.", "%d more hidden — we can only chat from here.").format(hidden))
    }

    /**
     * The leading space in the text keeps it apart from the 10 dp icon placed before it in the
     * same row.
     */
    internal val lambda_8: @Composable RowScope.() -> Unit = {
        Icon(LynxIcons.Default.add, null, Modifier.size(10.dp))
        Text(
            (" " + LynxLocale.tr("Запомнить фото", "Remember photo"))
        )
    }

    internal val lambda_9: @Composable () -> Unit = {
        Text(LynxLocale.tr("Это же наше фото ❤️", "Our photo ❤️"))
    }

}
