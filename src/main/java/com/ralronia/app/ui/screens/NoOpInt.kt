/*
 * Int callback that accepts a value and does nothing with it.
 */
package com.ralronia.app.ui.screens

private object NoOpInt : (Int) -> Unit {
    override fun invoke(`value`: Int) {}
}
