/*
 * Callback taking one string that ignores it and does nothing.
 */
package com.ralronia.app.ui.screens

// 故事合集的默认回调（空操作）。
internal object ProfileStoryCollectionsNoop : Function1<String, Unit> {
    override fun invoke(it: String) {
    }
}
