// Another version of OpenNotificationLauncher (which the chats tab uses), written against other
// fields than the DTOs hold (readAt, targetType, state.api, markNotificationRead's `object` and
// targetId()); it stays out while that class does the job. These lines stood at the end of
// HomeScreenBaseContentLambda.kt, whose imports they use.
// Marks the notification as read and, when it points at a chat message, focuses that message in its chat.
private class NotificationClick(
    private val miniScope: CoroutineScope,
    private val context: Context,
    private val state: AppUiState,
    private val onOpenChat: (ChatDto) -> Unit,
    private val onLoadNotifications: (Boolean) -> Unit,
    private val focusMessage: MutableState<MessageDto?>,
    private val notificationError: MutableState<String?>,
) : (NotificationDto) -> Unit {
    override operator fun invoke(item: NotificationDto) {
        // Work runs in miniScope; if that scope is cancelled, the reload and navigation below do
        // not happen.
        miniScope.launch {
            val opened = when {
                // An already-read notification skips the network call, so opened stays null: the
                // list is still reloaded, but no chat is opened and no error is shown.
                !item.readAt.isNullOrBlank() -> null
                else -> runCatching {
                    // If state.api is null the result is null, so nothing is opened and no error
                    // is set. Only the read call runs on the IO dispatcher; the state writes after
                    // it stay in miniScope's context.
                    withContext(Dispatchers.IO) { state.api?.markNotificationRead(item.id) }
                }
                    .getOrElse { error ->
                        notificationError.value = error.tr("Could not open notification")
                        // A failed read still falls through to the reload below, so the list is
                        // refreshed even when opening fails.
                        null
                    }
            }
            // The reload runs on every path and only after the read call has finished, so the
            // refreshed list can reflect the new read state.
            onLoadNotifications(true)
            opened?.let { read ->
                val chat = read.`object` as? ChatDto
                // A missing target id becomes -1 so it fails the positive-id checks below instead
                // of focusing message 0.
                val messageId = read.targetId() ?: -1L
                if (chat != null && messageId > 0L) {
                    // This message is assembled from the chat summary: only id points at the
                    // target message, and the sender fields and body come from the chat's partner
                    // and preview. It is assigned before onOpenChat, so it is already set when the
                    // chat is opened.
                    focusMessage.value = MessageDto(
                        id = messageId,
                        channelId = chat.channelId,
                        conversationId = chat.id,
                        senderId = chat.partnerId,
                        senderUsername = chat.partnerUsername,
                        senderDisplayName = chat.partnerDisplayName,
                        senderAvatarUrl = chat.partnerAvatarUrl,
                        body = chat.preview
                    )
                    onOpenChat(chat)
                } else if (item.targetType.equals("message", true) && messageId > 0L) {
                    notificationError.value = context.getString(R.string.notification_message_unavailable)
                }
            }
        }
    }
}
