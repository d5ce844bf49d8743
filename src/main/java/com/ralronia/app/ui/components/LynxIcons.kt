package com.ralronia.app.ui.components

/** Screens and components that read LynxIcons from this package get the app's icon set. */
internal typealias LynxIcons = com.ralronia.app.ui.icons.LynxIcons
