/*
 * Builds lazy-list keys for messages by prefixing the id, so message 5 gets the key m5.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto

data object MessageKey : (MessageDto) -> String {
    override fun invoke(it: MessageDto) = "m${it.id}"
}
