/*
 * Builds a handler that marks an invite for revocation by storing it in revoke.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.CommunityInviteDto

fun revokeLinkAction(link: CommunityInviteDto, revoke: androidx.compose.runtime.MutableState<CommunityInviteDto?>): () -> Unit = { revoke.value = link }
