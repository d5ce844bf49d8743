/*
 * Predicate that is true only when the given value is an Activity.
 */
package com.ralronia.app.ui.components

import android.app.Activity

internal object StoryCameraActivityFilter : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean = value is Activity
}
