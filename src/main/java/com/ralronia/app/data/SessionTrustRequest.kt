package com.ralronia.app.data

data class SessionTrustRequest(val trusted: Boolean)
