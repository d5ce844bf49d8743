/*
 * A callback for a set of Long ids that ignores its argument entirely.
 */
package com.ralronia.app.ui.screens

private object IgnoreSelectedIdsLambda : (Set<Long>) -> Unit {
    override fun invoke(value: Set<Long>) = Unit
}
