package com.ralronia.app

// No-op completion callback.
internal val AppViewModel.loadAroundMessage: (Boolean) -> Unit get() = { _: Boolean ->
        
    }
