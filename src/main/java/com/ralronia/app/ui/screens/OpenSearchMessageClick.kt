/*
 * Returns a click handler that forwards the given message to the open callback.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto

private fun openSearchMessageClick(onOpenSearchMessage: (MessageDto) -> Unit, m: MessageDto): () -> Unit = { onOpenSearchMessage(m) }
