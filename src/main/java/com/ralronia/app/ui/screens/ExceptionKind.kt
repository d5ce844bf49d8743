/*
 * Declares four kinds in a fixed order: calls, last seen, followers, following.
 */
package com.ralronia.app.ui.screens

enum class ExceptionKind { CALLS, LAST_SEEN, FOLLOWERS, FOLLOWING }
