/*
 * Stateless no-op callback, usable wherever a () -> Unit is required.
 */
package com.ralronia.app.ui

private object RalroNiaAppEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
