package com.ralronia.app.ui.screens

private object EmptyActionTwo : Function0<Unit> {
    override fun invoke() {}
}
