/*
 * A detected link: start inclusive, end exclusive offsets, and its target URL.
 */
package com.ralronia.app.data

data class LynxTextLink(val start: Int, val end: Int, val url: String)
