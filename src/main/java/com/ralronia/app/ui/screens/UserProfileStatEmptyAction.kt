package com.ralronia.app.ui.screens

// Default no-op action for UserProfileStat.
internal object UserProfileStatEmptyAction : Function0<Unit> {
    /**
     * Empty body, so invoking it has no effect.
     */
    override operator fun invoke() {
    }
}
