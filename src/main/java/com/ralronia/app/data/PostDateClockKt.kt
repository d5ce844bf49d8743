/*
 * Turns an ISO-8601 timestamp into a day label relative to PostDateClock's date and zone, followed
 * by a 24-hour time.
 */
package com.ralronia.app.data

import java.time.Instant
import java.time.OffsetDateTime
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

private val postClockFormat = DateTimeFormatter.ofPattern("HH:mm")

private val postDayFormat = DateTimeFormatter.ofPattern(
  "d MMMM",
  Locale.forLanguageTag("ru")
)

private val postYearFormat = DateTimeFormatter.ofPattern(
  "d MMMM yyyy",
  Locale.forLanguageTag("ru")
)

fun formatPostDate(
  value: String?,
  today: LocalDate = PostDateClock.today,
  zone: ZoneId = PostDateClock.zone
): String {
  if (value.isNullOrBlank()) return ""

  // Tries plain Instant parsing, then OffsetDateTime; if both fail, the result is empty, just as
  // for blank input.
  val instant = runCatching { Instant.parse(value) }.getOrNull()
    ?: runCatching { OffsetDateTime.parse(value).toInstant() }.getOrNull()
    ?: return ""

  val zoned = instant.atZone(zone)
  val day = zoned.toLocalDate()
  // If today is the 10th, a post from the 9th gets the yesterday label, and an earlier post from
  // this year shows day and month with no year.
  val prefix = when {
    day == today -> "Сегодня"
    day == today.minusDays(1) -> "Вчера"
    day.year == today.year -> day.format(postDayFormat)
    else -> day.format(postYearFormat)
  }

  return "$prefix · ${zoned.format(postClockFormat)}"
}
