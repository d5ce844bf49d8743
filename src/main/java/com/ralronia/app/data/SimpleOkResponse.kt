package com.ralronia.app.data

data class SimpleOkResponse(val ok: Boolean)
