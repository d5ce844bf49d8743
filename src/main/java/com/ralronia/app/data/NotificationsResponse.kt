/*
 * Pairs an unread count with a notification list, both defaulting to empty.
 */
package com.ralronia.app.data

data class NotificationsResponse(val unread: Int = 0, val items: List<NotificationDto> = emptyList())
