package com.ralronia.app.ui.screens

private object OpenStoryNoop : Function1<String, Unit> {
    override fun invoke(username: String) {}
}
