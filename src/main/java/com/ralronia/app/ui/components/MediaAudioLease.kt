package com.ralronia.app.ui.components

/**
 * One audible player at a time: a player claims the lease before it plays with sound, and the
 * holder it displaces is told through the onLost it gave when it claimed. A claim by the current
 * holder only replaces its onLost; release by anyone but the holder does nothing.
 */
object MediaAudioLease {
    private var owner: Any? = null
    private var onLost: (() -> Unit)? = null

    fun claim(owner: Any, onLost: () -> Unit) {
        val previous = synchronized(this) {
            val lost = if (this.owner != null && this.owner !== owner) this.onLost else null
            this.owner = owner
            this.onLost = onLost
            lost
        }
        // Called outside the lock, since the displaced player's callback may release in turn.
        previous?.invoke()
    }

    fun release(owner: Any) {
        synchronized(this) {
            if (this.owner === owner) {
                this.owner = null
                onLost = null
            }
        }
    }
}
