package com.ralronia.app.data

import android.text.format.Formatter

/**
 * Output follows the locale of DataStorage.context and is rounded, so use it for display only.
 */
fun formatStorageBytes(value: Long): String =
    Formatter.formatShortFileSize(DataStorage.context, value)
