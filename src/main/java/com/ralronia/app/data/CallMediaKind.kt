/*
 * Media kind given when attaching a sender or receiver to a session.
 */
package com.ralronia.app.data

enum class CallMediaKind { AUDIO, VIDEO }
