package com.ralronia.app.data

data class MessageEditRequest(val text: String)
