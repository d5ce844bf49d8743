/*
 * Fetches albums through the view model's API, returning the raw Retrofit response.
 */
package com.ralronia.app

import com.ralronia.app.data.AlbumDto
import retrofit2.Response

suspend fun AppViewModel.userAlbumsRequest(clean: String): Response<List<AlbumDto>> = api.userAlbums(clean)
