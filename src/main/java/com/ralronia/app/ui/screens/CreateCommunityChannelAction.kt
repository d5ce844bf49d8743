/*
 * Wraps a no-argument callback as a Function0 that forwards each invocation.
 */
package com.ralronia.app.ui.screens

private class CreateCommunityChannelAction(
    private val onCreateCommunityChannel: () -> Unit
) : Function0<Unit> {
  override fun invoke() {
    onCreateCommunityChannel()
  }
}
