package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composer

/**
 * Top-bar navigation slot: an icon button that passes its click straight to onBack.
 */
internal class CommunityAdminLogBackButton(
    private val onBack: () -> Unit,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        androidx.compose.material3.IconButton(
            onClick = onBack,
            content = ComposableSingletons.CommunityAdminLogScreenKt.lambda_2,
        )
    }
}
