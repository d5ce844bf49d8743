package com.ralronia.app.ui.components

import androidx.activity.compose.ManagedActivityResultLauncher

/**
 * Запускает системный запрос на выбор каких галерейных медиа можно читать.
 */
internal class GalleryPermissionAction(
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val allowImages: Boolean,
    private val allowVideos: Boolean
) : () -> Unit {
    override fun invoke() {
        // The requested permissions depend on allowImages and allowVideos; the result map holds
        // one grant flag per permission.
        permissionLauncher.launch(requiredGalleryPermissions(allowImages, allowVideos))
    }
}
