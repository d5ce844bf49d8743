package com.ralronia.app.data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.style.URLSpan
import android.text.util.Linkify
import androidx.core.text.util.LinkifyCompat
import com.ralronia.app.MainActivity
import java.util.Locale

object LynxLinks {
    private val nativeLink = Regex(
        "(?i)(?<![\\p{L}\\p{N}_])" +
        "lynx://(?:profile|u|join|story|group|channel)/[^\\s<>\\\"']+"
    )
    // "@" and a username as ProfileLinks.sanitize accepts it (group 1), not inside a word.
    private val mention = Regex("(?<![\\p{L}\\p{N}_])@([A-Za-z0-9_.]{3,64})")

    /** Finds native, web, e-mail and mention links in [text], sorted by start. */
    fun detect(text: String): List<LynxTextLink> {
        if (text.isEmpty()) return emptyList()
        val spannable = SpannableString(text)
        // Spans are added to a copy and read only in the second pass, after native links have
        // claimed their ranges.
        LinkifyCompat.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
        val links = mutableListOf<LynxTextLink>()

        nativeLink.findAll(text).forEach { match ->
            val raw = trimPunctuation(match.value)
            val uri = Uri.parse(raw)
            if ((ProfileLinks.usernameFrom(uri) != null || ProfileLinks.inviteFrom(uri) != null ||
                    ProfileLinks.storyIdFrom(uri) != null || ProfileLinks.communityFrom(uri) != null) &&
                !links.overlaps(match.range.first, match.range.first + raw.length)
            ) links += LynxTextLink(match.range.first, match.range.first + raw.length, raw)
        }

        spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            // A web span right after an '@' that is not preceded by a letter or digit is left for
            // the mention pass, so text like "@name.com" becomes a mention. mailto spans are
            // exempt.
            val embeddedMention = start > 0 &&
                text[start - 1] == '@' &&
                (start < 2 || (!text[start - 2].isLetterOrDigit() && text[start - 2] !in "")) &&
                !span.url.startsWith("mailto:", ignoreCase = true)
            if (!embeddedMention && !links.overlaps(start, end)) {
                links += LynxTextLink(start, end, span.url)
            }
        }

        mention.findAll(text).forEach { match ->
            val username = ProfileLinks.sanitize(match.groupValues[1].trimEnd(*charArrayOf())) ?: return@forEach
            // The end comes from the sanitized name plus one for '@'. If sanitize returns "alice"
            // for a match at 10, the end is 16.
            val end = match.range.first + username.length + 1
            if (!links.overlaps(match.range.first, end)) {
                links += LynxTextLink(match.range.first, end, ProfileLinks.forUsername(username))
            }
        }
        // The passes add links out of order, so sorting gives callers ascending starts.
        return links.sortedBy { it.start }
    }

    /**
     * Ranges are half-open, so [0,5) and [5,9) do not overlap.
     */
    private fun MutableList<LynxTextLink>.overlaps(start: Int, end: Int) =
        any { start < it.end && end > it.start }

    private fun trimPunctuation(value: String): String {
        var result = value.trimEnd(*charArrayOf())
        // Keep a balanced closing bracket that was explicitly part of the URL.
        listOf('(' to ')', '[' to ']', '{' to '}').forEach { (open, close) ->
            while (result.endsWith(close) && result.count { it == close } > result.count { it == open }) {
                result = result.dropLast(1)
            }
        }
        return result
    }

    /** Native links stay inside the app; http, https and mailto links open outside. */
    fun intentFor(context: Context, url: String): Intent {
        // Native links are checked first, so a link any ProfileLinks parser accepts never reaches
        // the scheme check.
        val uri = Uri.parse(url)
        if (ProfileLinks.usernameFrom(uri) != null || ProfileLinks.inviteFrom(uri) != null ||
            ProfileLinks.storyIdFrom(uri) != null || ProfileLinks.communityFrom(uri) != null
        ) {
            return Intent(context, MainActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                data = uri
                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity receives the intent
                // instead of a new copy being stacked.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
        }
        val scheme = uri.scheme?.lowercase(Locale.ROOT)
        if (scheme != null && scheme in setOf("https", "http", "mailto")) {
            // SENDTO with a mailto URI limits the choice to e-mail apps.
            val action = if (scheme == "mailto") Intent.ACTION_SENDTO else Intent.ACTION_VIEW
            return Intent(action, uri)
        }
        // open catches this and reports false.
        throw IllegalArgumentException("Unsupported link")
    }

    /**
     * Returns false when nothing resolves the intent or startActivity throws. The early return
     * leaves launch itself, not just the lambda.
     */
    private fun launch(context: Context, intent: Intent): Boolean = runCatching {
        if (intent.resolveActivity(context.packageManager) == null) return false
        // Starting an activity from a non-Activity context requires NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        true
    }.getOrDefault(false)

    /**
     * Opens [url]. A single-segment https link on the short host is first tried
     * as a resolve intent; returns false if nothing could be launched.
     */
    fun open(context: Context, url: String): Boolean {
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return false
        val segments = uri.pathSegments
        // Null unless the path has exactly one segment.
        val username = segments.singleOrNull()
        if (uri.scheme == "https" && uri.host.equals("", ignoreCase = true) &&
            username != null && Regex("").matches(username)
        ) {
            val discovery = Uri.Builder().scheme("").authority("resolve")
                .appendQueryParameter("domain", username).build()
            // If the resolve intent cannot be launched, the link falls through to normal routing
            // below.
            if (launch(context, Intent(Intent.ACTION_VIEW, discovery))) return true
        }
        // runCatching turns the "Unsupported link" exception into false.
        return runCatching { launch(context, intentFor(context, url)) }.getOrDefault(false)
    }
}
