package com.ralronia.app.data

import android.content.Context
import android.net.Uri

/** Uploads [uri] as a photo and makes it the avatar of [community]; returns the updated community. */
suspend fun saveCommunityAvatar(context: Context, api: RalroNiaApi, community: CommunityDto, uri: Uri): CommunityDto {
    val upload = api.uploadPhoto(null, mediaPartFromUri(context, uri, "avatar"))
    val media = upload.body()?.takeIf { upload.isSuccessful } ?: error(errorText(upload))
    val request = CommunityUpdateRequest(community.title, community.description, community.is_private, community.username.ifBlank { null }, media.id)
    val response = api.updateCommunity(community.id, request)
    return response.body()?.takeIf { response.isSuccessful } ?: error(errorText(response))
}
