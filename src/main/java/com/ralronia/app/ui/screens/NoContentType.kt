/*
 * Returns null as the content type for every item given.
 */
package com.ralronia.app.ui.screens

object NoContentType : (Any?) -> Nothing? {
  override fun invoke(it: Any?): Nothing? = null
}
