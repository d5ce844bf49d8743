/*
 * A MessageDto callback that accepts any message and has no effect.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto

private object IgnoreMessageLambda : (MessageDto) -> Unit {
    override fun invoke(value: MessageDto) = Unit
}
