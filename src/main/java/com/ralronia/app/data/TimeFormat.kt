/*
 * Turns timestamp strings into chat display text (clock time, last seen, relative time) and
 * formats call lengths. Every timestamp function goes through parseInstant. That function returns
 * null for null, blank or unparsable input, and each caller maps null to its own fallback text.
 * Elapsed time is measured against Instant.now() and clamped at zero, so future timestamps read as
 * the most recent wording. Clock and date parts are shown in the device's default zone.
 */
package com.ralronia.app.data

import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

private val messageClockFormatter = DateTimeFormatter.ofPattern("HH:mm")

/**
 * Tries Instant.parse first, which needs a trailing Z, then OffsetDateTime.parse for values with
 * an explicit offset such as +03:00; if both fail the result is null rather than an exception.
 */
private fun parseInstant(value: String?): Instant? {
    if (value.isNullOrBlank()) return null
    return try {
        Instant.parse(value)
    } catch (e: DateTimeParseException) {
        runCatching { OffsetDateTime.parse(value).toInstant() }.getOrNull()
    }
}

fun formatMessageTime(value: String?): String {
    val instant = parseInstant(value) ?: return ""
    return messageClockFormatter.withZone(ZoneId.systemDefault()).format(instant)
}

fun formatLastSeen(value: String?): String {
    val instant = parseInstant(value) ?: return "был(а) недавно"
    val now = Instant.now()
    // A timestamp ahead of the device clock gives a negative duration, which is clamped to 0 and
    // so shown as "только что".
    val minutes = Duration.between(instant, now).toMinutes().coerceAtLeast(0)

    return when {
        minutes < 1 -> "был(а) только что"
        minutes < 60 -> "был(а) $minutes мин. назад"
        minutes < 24 * 60 -> "был(а) сегодня в ${formatMessageTime(value)}"
        minutes < 48 * 60 -> "был(а) вчера в ${formatMessageTime(value)}"
        else -> {
            val dateTime = DateTimeFormatter.ofPattern("dd.MM в HH:mm")
                .withZone(ZoneId.systemDefault())
                .format(instant)
            "был(а) $dateTime"
        }
    }
}

fun formatRelativeTime(value: String?): String {
    val instant = parseInstant(value) ?: return ""
    val now = Instant.now()
    val seconds = Duration.between(instant, now).seconds.coerceAtLeast(0)

    return when {
        seconds < 45 -> "Сейчас"
        // From 45 to 89 seconds the text is fixed at one minute; from 90 seconds the integer
        // division below gives minutes, e.g. 150 s → 2.
        seconds < 90 -> "1 минуту назад"
        seconds < 60 * 60 -> {
            val minutes = seconds / 60
            val noun = when {
                // Russian plural rule: 1, 21 → минуту; 2–4, 22–24 → минуты; 11–14 and others →
                // минут.
                minutes % 10 == 1L && minutes % 100 != 11L -> "минуту"
                minutes % 10 in 2..4 && minutes % 100 !in 12..14 -> "минуты"
                else -> "минут"
            }
            "$minutes $noun назад"
        }
        seconds < 24 * 60 * 60 -> {
            val hours = seconds / 3_600
            val noun = when {
                hours % 10 == 1L && hours % 100 != 11L -> "час назад"
                hours % 10 in 2..4 && hours % 100 !in 12..14 -> "часа назад"
                else -> "часов назад"
            }
            "$hours $noun"
        }
        seconds < 2 * 24 * 60 * 60 -> {
            val time = formatMessageTime(value)
            "Вчера, $time"
        }
        else -> {
            DateTimeFormatter.ofPattern("dd.MM, HH:mm")
                .withZone(ZoneId.systemDefault())
                .format(instant)
        }
    }
}

/** Plain text for call messages: "12 сек" or "1 мин 12 сек". */
fun formatCallDuration(seconds: Int): String {
    // Negative input clamps to 0 → "0 сек". Example: 72 → minutes 1 → "1 мин 12 сек". Example:
    // 3725 → hours 1, minutes 62 → "1 ч 2 мин"; seconds are dropped once hours appear.
    val total = seconds.coerceAtLeast(0)
    val minutes = total / 60
    val hours = minutes / 60
    return when {
        hours > 0 -> "$hours ${LynxLocale.tr("ч", "h")}${if (minutes % 60 > 0) " ${minutes % 60} ${LynxLocale.tr("мин", "min")}" else ""}"
        minutes > 0 -> "$minutes ${LynxLocale.tr("мин", "min")}${if (total % 60 > 0) " ${total % 60} ${LynxLocale.tr("сек", "sec")}" else ""}"
        else -> "$total ${LynxLocale.tr("сек", "sec")}"
    }
}
