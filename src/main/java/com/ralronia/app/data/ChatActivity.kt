package com.ralronia.app.data

/** Глагол для одной записи в активности. */
private fun chatActivityLabelVerb(kind: String): String = when (kind) {
    "voice_recording" -> "записывает голосовое…"
    "video_recording" -> "записывает кружок…"
    else -> "печатает…"
}

/** По группе — до двух имён с глаголом и число остальных; в ЛС — глагол собеседника с заглавной буквы. */
fun chatActivityLabel(activities: List<ChatActivityDto>, community: Boolean): String {
    // An empty list yields an empty label in either mode.
    if (activities.isEmpty()) return ""
    if (!community) {
        // Direct chats show only the first entry's verb, without a name.
        val verb = chatActivityLabelVerb(activities.first().kind)
        return verb.replaceFirstChar { it.uppercase() }
    }
    val names = activities.take(2).joinToString(", ") { "${it.name} ${chatActivityLabelVerb(it.kind)}" }
    // Example: four entries list two names, then "и ещё 2".
    return if (activities.size > 2) "$names и ещё ${activities.size - 2}" else names
}
