package com.ralronia.app.ui.screens

/**
 * Ordinals follow declaration order: Closed is 0, Open is 1.
 */
private enum class FeedAnchor { Closed, Open }
