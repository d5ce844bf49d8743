/*
 * A function object that returns null for every argument it receives.
 */
package com.ralronia.app.ui.screens

object NullItemKey : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? = null
}
