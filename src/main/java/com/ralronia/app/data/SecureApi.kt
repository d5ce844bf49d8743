package com.ralronia.app.data

import retrofit2.Response

/**
 * The RalroNiaApi the app uses: direct chats (positive ids) and their messages (local ids from
 * SECURE_MESSAGE_OFFSET up, or pending ones below zero) go through SecureMessages end to end
 * encrypted; every other call, communities included, goes to [raw] unchanged.
 */
class SecureApi(private val raw: RalroNiaApi, private val sessionStore: SessionStore) : RalroNiaApi by raw {
    private val messages get() = SecureMessages[sessionStore]

    private fun secure(messageId: Long) = messageId >= SECURE_MESSAGE_OFFSET

    override suspend fun chats(): Response<List<ChatDto>> {
        val response = raw.chats()
        val chats = response.body() ?: return response
        return Response.success(messages.overlay(chats), response.raw())
    }

    override suspend fun chatMessages(chatId: Long, limit: Int, aroundMessageId: Long?): Response<List<MessageDto>> {
        if (chatId <= 0) return raw.chatMessages(chatId, limit, aroundMessageId)
        runCatching { messages.syncCallHistory() }
        return Response.success(messages.messages(chatId, limit, aroundMessageId))
    }

    override suspend fun sendChatMessage(chatId: Long, request: ChatMessageSendRequest): Response<MessageDto> =
        if (chatId <= 0) raw.sendChatMessage(chatId, request) else Response.success(messages.send(chatId, request))

    override suspend fun markChatRead(chatId: Long): Response<List<MessageDto>> =
        if (chatId <= 0) raw.markChatRead(chatId) else Response.success(messages.markRead(chatId))

    override suspend fun readVisible(chatId: Long, request: VisibleReadRequest): Response<VisibleReadResponse> {
        if (chatId <= 0) return raw.readVisible(chatId, request)
        val through = request.through_message_id
        val ids = request.message_ids + messages.history(chatId).filter { through != null && it.id in SECURE_MESSAGE_OFFSET..through }.map { it.id }
        val read = messages.receipt(ids.distinct().filter(::secure), true)
        return Response.success(VisibleReadResponse(null, read, read.map { it.id }))
    }

    override suspend fun messageReceipt(messageId: Long, request: MessageReceiptRequest): Response<MessageDto> =
        if (!secure(messageId)) raw.messageReceipt(messageId, request)
        else Response.success(messages.receipt(listOf(messageId), request.status == "read").firstOrNull() ?: error("Сообщение недоступно"))

    override suspend fun editMessage(messageId: Long, request: MessageEditRequest): Response<MessageDto> =
        if (!secure(messageId)) raw.editMessage(messageId, request) else Response.success(messages.action(messageId, "edit", request.text))

    override suspend fun reactMessage(messageId: Long, request: MessageReactionRequest): Response<MessageDto> =
        if (!secure(messageId)) raw.reactMessage(messageId, request) else Response.success(messages.action(messageId, "reaction", request.emoji))

    override suspend fun deleteMessage(messageId: Long, forEveryone: Boolean): Response<SimpleOkResponse> {
        if (!secure(messageId)) return raw.deleteMessage(messageId, forEveryone)
        if (forEveryone) messages.action(messageId, "delete") else messages.hideMessages(listOf(messageId))
        return Response.success(SimpleOkResponse(true))
    }

    override suspend fun deleteMessages(request: MessageBatchRequest): Response<MessageBatchResult> {
        val (local, remote) = request.message_ids.partition(::secure)
        if (local.isEmpty()) return raw.deleteMessages(request)
        if (request.for_everyone) local.forEach { messages.action(it, "delete") } else messages.hideMessages(local)
        val remoteDeleted = remote.isEmpty() || raw.deleteMessages(request.copy(message_ids = remote)).isSuccessful
        return Response.success(MessageBatchResult(true, if (remoteDeleted) request.message_ids else local))
    }

    override suspend fun forwardMessages(request: ForwardMessagesRequest): Response<MessageBatchResult> {
        if (request.destination_chat_id <= 0 || request.message_ids.none(::secure)) return raw.forwardMessages(request)
        return Response.success(MessageBatchResult(true, messages.forward(request.message_ids.filter(::secure), request.destination_chat_id, request.request_id)))
    }

    override suspend fun clearChatHistory(chatId: Long): Response<ChatRemovalResult> =
        raw.clearChatHistory(chatId).also { if (chatId > 0 && it.isSuccessful) messages.clearHistory(chatId) }

    override suspend fun removeChatForMe(chatId: Long): Response<ChatRemovalResult> =
        raw.removeChatForMe(chatId).also { if (chatId > 0 && it.isSuccessful) messages.clearHistory(chatId) }
}
