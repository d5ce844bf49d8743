/*
 * Loads one photo from its string model with Coil, filling its container and cropping the image to
 * cover it.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

internal class AvatarPageImage(private val item: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        AsyncImage(
            model = item,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}
