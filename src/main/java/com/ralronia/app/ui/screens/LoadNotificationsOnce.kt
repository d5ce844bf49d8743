/*
 * Calls the notification loader a single time, always passing false.
 */
package com.ralronia.app.ui.screens

internal suspend fun loadNotificationsOnce(
  onLoadNotifications: (Boolean) -> Unit,
) = onLoadNotifications(false)
