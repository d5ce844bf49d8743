package com.ralronia.app.ui.screens

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.ralronia.app.ui.components.LynxMotion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The donation addresses of the support dialog. The first commit keeps their values outside the
 * tree; these are placeholders on the project's example host, as the code's other links are.
 */
internal object Constants {
    /**
     * These are const, so each use is inlined as a literal wherever it is read.
     */
    const val MONERO_URL = "https://project.example/donate/monero"
    const val TON_URL = "https://project.example/donate/ton"
}

/**
 * Writing to the MutableState makes every composable that reads supportOpen.value recompose.
 */
internal fun aboutLynxPageSetSupportOpen(supportOpen: MutableState<Boolean>, value: Boolean) { supportOpen.value = value }

/**
 * Forwards its LazyItemScope receiver to SettingsScreenItem35 and returns whatever that call
 * returns.
 */
@Composable
internal fun LazyItemScope.LynxIdentityHeader() = SettingsScreenItem35.invoke(this)

@Composable
internal fun InformationSection() {
    SettingsSectionTitle("ИНФОРМАЦИЯ")
    SettingsGroup { Column(Modifier.padding(14.dp)) { VersionHeader() } }
}

@Composable
internal fun CopyrightFooter() {
    // fillMaxWidth gives the text the whole row, which TextAlign.Center needs in order to centre
    // it.
    Text(
        "© Lynx Messenger",
        Modifier.fillMaxWidth().padding(vertical = 12.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
    )
}

/** The support dialog: scales and fades in, and out again before [onDismiss]. */
@Composable
internal fun SupportLynxDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val closing = remember { mutableStateOf(false) }
    val progress = remember { Animatable(0f) }
    // Keyed on Unit, so the fade-in runs once, on the first composition.
    LaunchedEffect(Unit) { progress.animateTo(1f, LynxMotion.spec(220)) }
    // Dismiss requests go through closeSupportLynxDialog instead of onDismiss, so the exit
    // animation plays before the caller removes the dialog.
    Dialog(onDismissRequest = { closeSupportLynxDialog(scope, closing, progress, onDismiss) }) {
        // Scale follows 0.92 + 0.08 × progress: 0.92 at 0, 0.96 at 0.5 and 1.0 at 1. Because
        // progress is read inside graphicsLayer, each frame redraws the layer without recomposing.
        Surface(
            Modifier.graphicsLayer { alpha = progress.value; scaleX = 0.92f + 0.08f * progress.value; scaleY = scaleX },
            shape = RoundedCornerShape(28.dp),
        ) { SupportLynxDialogContent(snackbar, scope, context, closing, progress, onDismiss)() }
    }
}

/** Closes once: the dialog animates out, then [onDismiss] runs. */
internal fun closeSupportLynxDialog(
    scope: CoroutineScope,
    closing: MutableState<Boolean>,
    progress: Animatable<Float, AnimationVector1D>,
    onDismiss: () -> Unit,
) {
    // A second request, such as a repeated back press during the exit animation, returns here, so
    // onDismiss is not called twice.
    if (closing.value) return
    closing.value = true
    scope.launch {
        // animateTo starts from the current value and cancels an unfinished fade-in. If the scope
        // is cancelled first, onDismiss never runs.
        progress.animateTo(0f, LynxMotion.spec(180))
        onDismiss()
    }
}

@Composable
internal fun SupportAssetThumb(@DrawableRes drawableRes: Int, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // The same label serves as the image's content description and as the visible text.
        Image(painterResource(drawableRes), label, Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)))
        Text(label, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Expression body: the result of copyText is returned unchanged.
 */
internal fun Context.copyToClipboard(label: String, text: String) = copyText(this, label, text)
