package com.ralronia.app.realtime

/**
 * Answers asked for before the call reached the view model: the view model answers a call once
 * its signal arrives and consumeAnswer finds the call here.
 */
object CallActionBus {
    private val answers = mutableSetOf<Long>()

    @Synchronized
    fun requestAnswer(callId: Long) {
        answers.add(callId)
    }

    @Synchronized
    fun consumeAnswer(callId: Long): Boolean = answers.remove(callId)
}
