/*
 * Two-argument callback for a Long and a Boolean that ignores both.
 */
package com.ralronia.app.ui.screens

private object NoOpLongBoolean : (Long, Boolean) -> Unit {
    override fun invoke(
        value: Long,
        flag: Boolean,
    ) {}
}
