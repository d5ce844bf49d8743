/*
 * Detaches a lifecycle observer when a Compose disposable effect ends, by removing the stored
 * observer from the owner's current lifecycle inside dispose.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(

    private val lifecycleOwner: LifecycleOwner,

    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    public override fun dispose() {
        val lifecycle = lifecycleOwner.lifecycle
        lifecycle.removeObserver(observer)
    }
}
