package com.ralronia.app

// Колбэк обновления профиля, ничего не делает.
internal val updateProfileCallback: () -> Unit = {}
