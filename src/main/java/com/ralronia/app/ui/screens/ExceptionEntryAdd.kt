/*
 * Saves the current exception mode for one entity under an audience, records its name, bumps the
 * revision counter and closes the picker.
 */
package com.ralronia.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.MediaAudience

class ExceptionEntryAdd(private val audience: MediaAudience, private val id: Long, private val context: Context, private val name: String, private val exceptionMode: MutableState<String>, private val revision: MutableIntState, private val picker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        DataStorage.setException(audience, id, exceptionMode.value)
        // Stores the display name under key "entity:" plus the id in lynx_data_storage
        // preferences; apply() writes to disk asynchronously.
        context.getSharedPreferences("lynx_data_storage", 0).edit().putString("entity:" + id, name).apply()
        val current = revision.intValue
        revision.intValue = current + 1
        picker.value = false
    }
}
