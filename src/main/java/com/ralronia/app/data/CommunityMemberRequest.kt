/*
 * Request body carrying the user ids for a community member operation.
 */
package com.ralronia.app.data

data class CommunityMemberRequest(val user_ids: List<Long>)
