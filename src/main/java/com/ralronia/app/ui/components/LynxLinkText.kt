/*
 * Renders a string with tappable links and picks, per tap, who handles the link. Link ranges come
 * from LynxLinks.detect and are turned once per text into an annotated string whose click
 * listeners read the latest callbacks through updated state. A tap goes to onOpenLink first, then
 * to onOpenProfile when the URL yields a username, and otherwise becomes an external intent. A
 * failed launch flips a state flag that shows an alert until the user dismisses it.
 */
package com.ralronia.app.ui.components

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import com.ralronia.app.data.LynxLinks
import com.ralronia.app.data.ProfileLinks

/**
 * Text with clickable links. A tapped link goes to onOpenLink if set, a profile
 * link to onOpenProfile if set, and anything else is opened externally.
 */
@Composable
fun LynxLinkText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    style: TextStyle = LocalTextStyle.current,
    linkColor: Color = Color.Unspecified,
    onOpenProfile: ((String) -> Unit)? = null,
    onOpenLink: ((String) -> Unit)? = null,
) {
    val context = LocalContext.current
    // Wrapping the callbacks in updated state lets the remembered click lambdas call the newest
    // callbacks without rebuilding the annotated string, which is why the callbacks are not keys
    // below.
    val currentOpenProfile = rememberUpdatedState(onOpenProfile)
    val currentOpenLink = rememberUpdatedState(onOpenLink)
    var unsupportedUrl by remember { mutableStateOf(false) }
    // Detection reruns only when the text changes, not on every recomposition.
    val matches = remember(text) { LynxLinks.detect(text) }
    val resolvedLinkColor =
        if (linkColor == Color.Unspecified) MaterialTheme.colorScheme.primary else linkColor
    // The context is a key because the click lambdas capture it to start activities.
    val annotated = remember(text, matches, resolvedLinkColor, context) {
        buildAnnotatedString {
            append(text)
            matches.forEach { match ->
                addLink(
                    LinkAnnotation.Url(
                        url = match.url,
                        styles = TextLinkStyles(
                            SpanStyle(
                                color = resolvedLinkColor,
                                textDecoration = TextDecoration.Underline,
                            ),
                            pressedStyle = SpanStyle(color = resolvedLinkColor.copy(alpha = 0.65f)),
                        ),
                    ) {
                        // onOpenLink takes priority over everything, so a profile URL still goes
                        // to onOpenLink when both callbacks are set.
                        val internalLink = currentOpenLink.value
                        // The username is parsed at tap time, so a URL that is not a profile link
                        // falls through to the external branch.
                        val profileUsername = ProfileLinks.usernameFrom(Uri.parse(match.url))
                        val profileHandler = currentOpenProfile.value
                        when {
                            internalLink != null -> internalLink(match.url)
                            profileUsername != null && profileHandler != null ->
                                profileHandler(profileUsername)
                            else -> try {
                                val linkIntent = LynxLinks.intentFor(context, match.url)
                                // Starting an activity from a context with no Activity in its
                                // wrapper chain needs FLAG_ACTIVITY_NEW_TASK, or the platform
                                // throws.
                                if (!context.hasActivity()) {
                                    linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                context.startActivity(linkIntent)
                            } catch (e: Exception) {
                                // Any failure, such as no app resolving the intent, only raises
                                // the dialog flag; the exception is not rethrown.
                                unsupportedUrl = true
                            }
                        }
                    },
                    match.start,
                    match.end,
                )
            }
        }
    }

    Text(
        text = annotated,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        lineHeight = lineHeight,
        style = style,
    )

    // The dialog stays up while the flag is set, and either dismissing it or pressing OK clears
    // the flag.
    if (unsupportedUrl) {
        AlertDialog(
            onDismissRequest = { unsupportedUrl = false },
            confirmButton = {
                TextButton(onClick = { unsupportedUrl = false }) { Text("OK") }
            },
            title = { Text("Link unsupported") },
            text = { Text("No compatible app is available to open this URL.") },
        )
    }
}

/**
 * Unwraps ContextWrapper layers recursively, so a theme wrapper around an Activity counts as
 * having one; the baseContext != this check ends the walk on a wrapper whose base is itself.
 */
private fun Context.hasActivity(): Boolean = when (this) {
    is Activity -> true
    is ContextWrapper -> baseContext != this && baseContext.hasActivity()
    else -> false
}
