package com.ralronia.app.ui.screens

import com.ralronia.app.data.UserDto

// Lazy list key for a user row.
private val userItemKey: (UserDto) -> Any = { "u" + it.id }
