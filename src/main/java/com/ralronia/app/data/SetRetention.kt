/*
 * Delegates straight to cleanup, taking no value of its own.
 */
package com.ralronia.app.data

suspend fun DataStorage.setRetention()= cleanup()
