/*
 * Request body carrying the single user id for a community transfer.
 */
package com.ralronia.app.data

data class CommunityTransferRequest(val user_id: Long)
