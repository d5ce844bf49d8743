/*
 * Fetches posts through the view model's API, returning the raw Retrofit response.
 */
package com.ralronia.app

import com.ralronia.app.data.PostDto
import retrofit2.Response

suspend fun AppViewModel.userPostsRequest(clean: String): Response<List<PostDto>> = api.userPosts(clean)
