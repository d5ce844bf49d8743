/*
 * Wraps the single status string for a post status request.
 */
package com.ralronia.app.data

data class PostStatusRequest(val status: String)
