package com.ralronia.app.ui.screens

import com.ralronia.app.data.NotificationDto

private object OpenReactionNoop : Function1<NotificationDto, Unit> {
    override fun invoke(notice: NotificationDto) {}
}
