/*
 * Supplies a LazyItemScope lambda that draws one LynxSkeleton, ready to pass to a lazy list's item
 * call.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralronia.app.ui.components.LynxSkeleton

internal object ProfileSkeletonItem {
    val skeletonItem: @Composable LazyItemScope.() -> Unit = {
        LynxSkeleton()
    }
}
