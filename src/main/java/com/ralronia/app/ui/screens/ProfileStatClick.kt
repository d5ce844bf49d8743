/*
 * Callback taking no arguments that does nothing when invoked.
 */
package com.ralronia.app.ui.screens

// 统计项的默认点击回调（空操作）。
internal object ProfileStatClick : Function0<Unit> {
    override fun invoke(){
    }
}
