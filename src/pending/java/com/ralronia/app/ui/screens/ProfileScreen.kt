package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

/**
 * Lazy-list item content; each tr call takes the Russian text first, then the English one.
 */
internal val profileLambda1: @Composable LazyItemScope.() -> Unit = @Composable {
    ProfileEmptyState(
        LynxLocale.tr("Публикаций пока нет", "No posts yet"),
        LynxLocale.tr(
            "Делись фотографиями, видео и историями — они появятся здесь.",
            "Share photos, videos and stories — they will appear here.",
        ),
    )
}

internal val profileLambda18 = @Composable { Text(LynxLocale.tr("QR-код профиля", "Profile QR code")) }
/**
 * A null description means screen readers skip this icon.
 */
internal val profileLambda19 = @Composable { Icon(LynxIcons.Outlined.qrCode2, null) }
internal val profileLambda2 = @Composable {
    Icon(LynxIcons.Default.add, LynxLocale.tr("Создать альбом", "Create album"))
}
