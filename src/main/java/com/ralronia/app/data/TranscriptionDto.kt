/*
 * Transcription result; text defaults to empty and status defaults to "done".
 */
package com.ralronia.app.data

data class TranscriptionDto(
    val text: String = "",
    val status: String = "done",
)
