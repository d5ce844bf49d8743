/*
 * Index-based adapter that applies key to items[i] and throws if i is out of range.
 */
package com.ralronia.app.ui.screens

private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
