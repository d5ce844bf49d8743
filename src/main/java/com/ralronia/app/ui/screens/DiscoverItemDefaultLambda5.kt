/*
 * Function object that ignores its argument and returns null for any input.
 */
package com.ralronia.app.ui.screens

object DiscoverItemDefaultLambda5 : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? = null
}
