/*
 * Steps one level into a ContextWrapper. It returns null for a non-wrapper or for a wrapper whose
 * base is itself.
 */
package com.ralronia.app.ui.components

import android.content.Context
import android.content.ContextWrapper

internal object StoryCameraUnwrapContext : (Context) -> Context? {

    override fun invoke(ctx: Context): Context? =
        (ctx as? ContextWrapper)?.baseContext?.takeIf { it !== ctx }
}
