/*
 * Lambda that picks an invite's id, usable as a list item key.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.CommunityInviteDto

val CommunityInviteIdKey = { l: CommunityInviteDto -> l.id }
