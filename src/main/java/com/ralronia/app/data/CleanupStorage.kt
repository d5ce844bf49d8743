/*
 * Clears stored data by delegating to DataStorage's cleanup.
 */
package com.ralronia.app.data

private suspend fun cleanupStorage() { DataStorage.cleanup() }
