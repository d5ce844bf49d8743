package com.ralronia.app.ui.screens

private object EmptyActionOne : Function0<Unit> {
    override fun invoke() {}
}
