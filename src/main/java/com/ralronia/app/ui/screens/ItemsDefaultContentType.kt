/*
 * Content-type function that returns null for any input.
 */
package com.ralronia.app.ui.screens

private object ItemsDefaultContentType : (Any?) -> Nothing? {
  override fun invoke(it: Any?) = null
}
