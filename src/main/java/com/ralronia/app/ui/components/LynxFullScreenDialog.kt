package com.ralronia.app.ui.components

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat

/**
 * Full-screen dialog that draws edge-to-edge behind the system bars and fills
 * them with [backgroundColor]. The body takes the same colour with safe-drawing
 * padding, and the system bar icons use the appearance matching its luminance.
 */
@Composable
fun LynxFullScreenDialog(
    onDismissRequest: () -> Unit,
    decorFitsSystemWindows: Boolean = false,
    backgroundColor: Color = MaterialTheme.colorScheme.background,
    content: @Composable () -> Unit,
) {
  Dialog(
      onDismissRequest = onDismissRequest,
      properties =
          DialogProperties(
              usePlatformDefaultWidth = true,
              decorFitsSystemWindows = decorFitsSystemWindows,
          ),
  ) {
    val view = LocalView.current
    // Re-runs when the colour changes, so the window and bars pick up the new colour.
    DisposableEffect(view, backgroundColor) {
      // Null when the view is not hosted by a dialog window; every window call below is then
      // skipped.
      val window = (view.parent as? DialogWindowProvider)?.window
      // Overrides the platform default width so the window covers the whole screen.
      window?.setLayout(
          android.view.ViewGroup.LayoutParams.MATCH_PARENT,
          android.view.ViewGroup.LayoutParams.MATCH_PARENT,
      )
      // Resizes the window for the keyboard, so the safe-drawing padding keeps the body above it.
      window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
      window?.setBackgroundDrawable(
          ColorDrawable(backgroundColor.toArgb())
      )
      if (window != null) {
        // Draw behind the system bars unless the caller asks the decor to fit them, tinted
        // with the dialog background; the body's safe-drawing padding clears them.
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows)
        window.statusBarColor = backgroundColor.toArgb()
        window.navigationBarColor = backgroundColor.toArgb()
        val controller = WindowCompat.getInsetsController(window, view)
        // Luminance above 0.5 selects dark icons. White at 1.0 gets dark icons, and black at 0.0
        // gets light ones.
        controller.isAppearanceLightStatusBars = backgroundColor.luminance() > 0.5f
        controller.isAppearanceLightNavigationBars = backgroundColor.luminance() > 0.5f
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Extend into display cutouts.
        window?.attributes =
            window!!.attributes.apply {
              layoutInDisplayCutoutMode =
                  WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
      }
      // The settings belong to this dialog's own window, so nothing is restored on disposal.
      onDispose {}
    }
    Box(
        Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) {
      content()
    }
  }
}
