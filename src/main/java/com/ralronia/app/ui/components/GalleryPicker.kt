/*
 * Shows the device's photos and videos in a bottom-sheet grid and returns either one tapped item
 * or a numbered multi-selection through callbacks. LynxGalleryPicker checks access with
 * hasGalleryAccess, asks for the permissions from requiredGalleryPermissions when access is
 * missing, then fills its grid from preloadedItems or from loadGallery. loadGallery queries
 * MediaStore images and videos on the IO dispatcher, merges them newest first and keeps at most
 * 500. The picker holds the selection state, and galleryGridItems only reads it and reports
 * changes through callbacks. The permission callback bumps a counter, which makes the picker
 * recheck access and reload.
 */
package com.ralronia.app.ui.components

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the runtime permission set for the current API level. For example, on API 34 with only
 * images allowed it yields READ_MEDIA_IMAGES and READ_MEDIA_VISUAL_USER_SELECTED. On API 33 with
 * both flags false it yields an empty array. Below API 33 the flags are ignored and
 * READ_EXTERNAL_STORAGE is always requested.
 */
internal fun requiredGalleryPermissions(allowImages: Boolean, allowVideos: Boolean): Array<String> =
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        buildList {
            if (allowImages) add(Manifest.permission.READ_MEDIA_IMAGES)
            if (allowVideos) add(Manifest.permission.READ_MEDIA_VIDEO)
            // Added on every API 34+ request, whatever the flags, so the system can offer partial
            // access to a user-picked subset.
            add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        }.toTypedArray()
    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
        buildList {
            if (allowImages) add(Manifest.permission.READ_MEDIA_IMAGES)
            if (allowVideos) add(Manifest.permission.READ_MEDIA_VIDEO)
        }.toTypedArray()
    } else {
        // Older releases have no per-type media permissions, so one storage permission covers both
        // images and videos.
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

private fun isPermissionGranted(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) ==
        PackageManager.PERMISSION_GRANTED

private fun hasGalleryAccess(
    context: Context,
    allowImages: Boolean,
    allowVideos: Boolean,
): Boolean {
    // On API 34+, a type the caller did not request counts as allowed. So with both flags false
    // the result is true, while the API 33 branch returns false for the same input.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        // Partial (user-selected) access counts as access for both media types.
        val selectedAccess = isPermissionGranted(
            context,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
        )
        val imageAllowed = !allowImages || isPermissionGranted(
            context,
            Manifest.permission.READ_MEDIA_IMAGES,
        ) || selectedAccess
        val videoAllowed = !allowVideos || isPermissionGranted(
            context,
            Manifest.permission.READ_MEDIA_VIDEO,
        ) || selectedAccess
        return imageAllowed && videoAllowed
    }
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
        val imageGranted = allowImages &&
            isPermissionGranted(context, Manifest.permission.READ_MEDIA_IMAGES)
        val videoGranted = allowVideos &&
            isPermissionGranted(context, Manifest.permission.READ_MEDIA_VIDEO)
        return when {
            // When both types are requested on API 33, access to either one is enough to open the
            // picker, and a query for the type without access is caught in loadGallery.
            allowImages && allowVideos -> imageGranted || videoGranted
            allowImages -> imageGranted
            allowVideos -> videoGranted
            else -> false
        }
    }
    // Below API 33 the allowImages and allowVideos flags play no part; only the storage permission
    // is checked.
    return isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
}

/**
 * Runs both MediaStore queries on the IO dispatcher and returns at most 500 items, newest first by
 * dateAdded. A failed or null query for one type simply adds nothing for that type.
 */
private suspend fun loadGallery(
    context: Context,
    allowImages: Boolean,
    allowVideos: Boolean,
): List<GalleryMediaItem> = withContext(Dispatchers.IO) {
    // 240 is only the starting capacity; the list grows past it as the loops add rows.
    val collected = ArrayList<GalleryMediaItem>(240)
    val resolver = context.contentResolver

    fun loadImages() {
        if (!allowImages) return
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
        )
        val sort = "${MediaStore.Images.Media.DATE_ADDED} DESC"
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // runCatching swallows any exception from the query, such as a missing permission. Rows
        // already added before a failure stay in collected.
        runCatching {
            // use closes the cursor even when a column lookup throws. A null cursor skips the
            // block and adds no images.
            resolver.query(uri, projection, null, null, sort)?.use { c ->
                val idCol = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val mimeCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
                val dateCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
                // Because the cursor is sorted newest first, stopping at 500 keeps the 500 newest
                // images.
                while (c.moveToNext() && collected.size < 500) {
                    val id = c.getLong(idCol)
                    // Appending the row id to the collection URI gives a content URI that Coil and
                    // callers can open without a file path.
                    val contentUri = android.content.ContentUris.withAppendedId(uri, id)
                    collected.add(
                        GalleryMediaItem(
                            uri = contentUri,
                            mimeType = c.getString(mimeCol).orEmpty(),
                            isVideo = false,
                            dateAdded = c.getLong(dateCol),
                        ),
                    )
                }
            }
        }
    }

    // Runs after loadImages, so collected already holds the images when the video cap is computed.
    fun loadVideos() {
        if (!allowVideos) return
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
        )
        val sort = "${MediaStore.Video.Media.DATE_ADDED} DESC"
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        runCatching {
            resolver.query(uri, projection, null, null, sort)?.use { c ->
                val idCol = c.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val mimeCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)
                val dateCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)
                val durCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
                // Images and videos share one list, so videos get up to 500 slots on top of the
                // images already loaded, enough for any mix in the 500 newest overall.
                val videoCap = collected.size + 500
                // For example, with 320 images already collected the cap is 820, so at most 500
                // videos are read.
                while (c.moveToNext() && collected.size < videoCap) {
                    val id = c.getLong(idCol)
                    val contentUri = android.content.ContentUris.withAppendedId(uri, id)
                    collected.add(
                        GalleryMediaItem(
                            uri = contentUri,
                            mimeType = c.getString(mimeCol).orEmpty(),
                            isVideo = true,
                            durationMs = if (c.isNull(durCol)) 0L else c.getLong(durCol),
                            dateAdded = c.getLong(dateCol),
                        ),
                    )
                }
            }
        }
    }

    loadImages()
    loadVideos()
    // The sort is stable, so images and videos with equal dateAdded keep images first. For
    // example, 500 images plus 300 videos gives 800 items, sorted by date, and the newest 500 are
    // kept.
    collected.sortedByDescending { it.dateAdded }.take(500)
}

/**
 * Renders nothing when visible is false. Because remembered state sits below that early return,
 * hiding the picker drops its items and selection, and showing it again starts from scratch.
 * Passing onSelectedMany switches the picker from single-tap mode to multi-select with a submit
 * button.
 */
@Composable
fun LynxGalleryPicker(
    visible: Boolean,
    allowImages: Boolean = true,
    allowVideos: Boolean = true,
    onDismiss: () -> Unit,
    onSelected: (GalleryMediaItem) -> Unit,
    onSelectedMany: ((List<GalleryMediaItem>) -> Unit)? = null,
    initialSelection: List<Uri> = emptyList(),
    maxSelection: Int = 10,
    preloadedItems: List<GalleryMediaItem>? = null,
) {
    if (!visible) return
    val context = LocalContext.current
    // permissionEpoch is bumped by the permission result callback, whether or not anything was
    // granted. That triggers a recomposition that recomputes hasAccess and restarts the load
    // effect.
    var permissionEpoch by remember { mutableIntStateOf(0) }
    var items by remember { mutableStateOf<List<GalleryMediaItem>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<List<GalleryMediaItem>>(emptyList()) }
    var selectionError by remember { mutableStateOf<String?>(null) }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) {
        permissionEpoch++
    }
    // A non-null preloadedItems skips the permission check entirely, so no request is made and the
    // grid shows those items.
    val hasAccess = preloadedItems != null || hasGalleryAccess(context, allowImages, allowVideos)
    // Keyed only on visible, which is always true past the early return. So the permission prompt
    // opens once each time the picker enters composition without access. Later prompts come from
    // the Allow button.
    LaunchedEffect(visible) {
        if (visible && !hasAccess) {
            permissionLauncher.launch(requiredGalleryPermissions(allowImages, allowVideos))
        }
    }
    // Reruns after a permission result, after an access change, or when the media types change.
    // While access is missing it returns at once and leaves items empty.
    LaunchedEffect(visible, permissionEpoch, hasAccess, allowImages, allowVideos) {
        if (!visible || !hasAccess) return@LaunchedEffect
        // While loading is true the sheet shows the loading text, and the submit button is hidden.
        loading = true
        // preloadedItems wins over a fresh query whenever it is non-null. The query's result comes
        // back on the main thread, so the state below is written where composition reads it.
        items = preloadedItems ?: withContext(Dispatchers.Main) { loadGallery(context, allowImages, allowVideos) }
        // The initial selection is applied only while nothing is selected, so a reload after a
        // permission result keeps what the user already picked. URIs absent from items are
        // dropped, and the list order becomes the badge numbering.
        if (selected.isEmpty()) {
            selected = initialSelection.mapNotNull { uri ->
                items.firstOrNull { it.uri == uri }
            }
        }
        loading = false
    }

    LynxModalBottomSheet(onDismiss = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth().padding(bottom = 18.dp)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 18.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = LynxIcons.Outlined.collections,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                )
                Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                    Text(
                        LynxLocale.tr("Галерея", "Gallery"),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        if (onSelectedMany == null) {
                            LynxLocale.tr(
                                "Фото и видео с устройства",
                                "Photos and videos on this device",
                            )
                        } else "${selected.size}/$maxSelection · " + LynxLocale.tr(
                            "Выберите фотографии или одно видео",
                            "Select photos or one video",
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                LynxIconButton(onClick = onDismiss) {
                    Icon(imageVector = LynxIcons.Outlined.close, contentDescription = null)
                }
            }
            // Set by the grid when a tap would go over maxSelection, and cleared by the next
            // accepted tap.
            selectionError?.let {
                Text(
                    it,
                    modifier = Modifier.padding(horizontal = 18.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The branches are checked in order: missing access, then loading, then an empty
            // result, then the grid.
            if (!hasAccess) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(22.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        LynxLocale.tr(
                            "Lynx нужен доступ к фото и видео, чтобы показать галерею прямо в приложении.",
                            "Lynx needs photo and video access to show your gallery inside the app.",
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Asks for the same permission set as the automatic prompt. Its result also
                    // bumps permissionEpoch.
                    Button(
                        onClick = {
                            permissionLauncher.launch(
                                requiredGalleryPermissions(allowImages, allowVideos),
                            )
                        },
                    ) { Text(LynxLocale.tr("Разрешить", "Allow")) }
                    // Fallback for when the system no longer shows the prompt; the user grants
                    // access on the app's settings page instead.
                    TextButton(onClick = { openGallerySettings(context) }) {
                        Text(LynxLocale.tr("Открыть настройки", "Open settings"))
                    }
                }
            } else if (loading) {
                Text(
                    LynxLocale.tr("Загрузка галереи…", "Loading gallery…"),
                    modifier = Modifier.padding(22.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else if (items.isEmpty()) {
                Text(
                    LynxLocale.tr(
                        "В галерее нет доступных медиафайлов",
                        "No available media in the gallery",
                    ),
                    modifier = Modifier.padding(22.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = if (onSelectedMany != null) 470.dp else 610.dp)
                        .padding(horizontal = 2.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // The selection lives in this composable; the grid reads selected and writes
                    // changes back through onSelectionChange.
                    galleryGridItems(
                        items = items,
                        isMultiSelect = onSelectedMany != null,
                        onSelected = onSelected,
                        onSelectedMany = onSelectedMany,
                        onDismiss = onDismiss,
                        maxSelection = maxSelection,
                        selected = selected,
                        onSelectionChange = { selected = it },
                        onShowSelectionError = { selectionError = it },
                    )
                }
            }
            // The submit button appears only in multi-select mode, with access and once loading
            // has finished. It stays disabled until at least one item is chosen.
            if (onSelectedMany != null && hasAccess && !loading) {
                Spacer(Modifier.height(12.dp))
                // The selected list is handed to onSelectedMany before onDismiss closes the sheet.
                Button(
                    onClick = { onSelectedMany(selected); onDismiss() },
                    enabled = selected.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp).height(52.dp),
                    shape = RoundedCornerShape(50),
                ) { submitButtonContent(selected) }
            }
        }
    }
}

/**
 * Turns milliseconds into minutes and zero-padded seconds, with no hours field. For example, 65432
 * ms gives 65 s, which shows as "1:05". 3725000 ms gives "62:05", and negative input is clamped to
 * "0:00".
 */
internal fun formatGalleryDuration(ms: Long): String {
    val totalSec = (ms / 1000).coerceAtLeast(0)
    val m = totalSec / 60
    val s = totalSec % 60
    return "%d:%02d".format(m, s)
}

/**
 * Grid content in two modes: without multi-select a tap picks one item and closes, otherwise taps
 * toggle a multi-selection capped at maxSelection.
 */
@Suppress("UNUSED_PARAMETER")
private fun LazyGridScope.galleryGridItems(
    items: List<GalleryMediaItem>,
    isMultiSelect: Boolean,
    onSelected: (GalleryMediaItem) -> Unit,
    onSelectedMany: ((List<GalleryMediaItem>) -> Unit)?,
    onDismiss: () -> Unit,
    maxSelection: Int,
    selected: List<GalleryMediaItem>,
    onSelectionChange: (List<GalleryMediaItem>) -> Unit,
    onShowSelectionError: (String?) -> Unit,
) {
    // Each cell is keyed by its URI string, so a cell keeps its identity when the list changes.
    // Images and videos get different URIs because they come from different MediaStore
    // collections.
    this.items(
        count = items.size,
        key = { index -> items[index].uri.toString() },
        itemContent = { index ->
            val item = items[index]
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(4.dp))
                    .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                    .semantics {
                        // The position is 1-based, so the first cell is announced with number 1.
                        contentDescription = "${if (item.isVideo) "Видео" else "Фото"} в галерее ${index + 1}"
                        role = Role.Image
                    }
                    .clickable {
                        // In single-select mode a tap reports the item and closes the sheet at
                        // once; no selection state is touched.
                        if (!isMultiSelect) {
                            onSelected(item)
                            onDismiss()
                        } else {
                            // Selection is matched by URI rather than by object equality, so items
                            // rebuilt by a reload still match.
                            val currentSelection = selected
                            val alreadySelected = currentSelection.any { it.uri == item.uri }
                            // Deselecting is always allowed, even at the cap. For example, with
                            // maxSelection 10 and ten items chosen, tapping a chosen item removes
                            // it, while tapping an unchosen one only sets the error text.
                            if (alreadySelected) {
                                onSelectionChange(currentSelection.filterNot { it.uri == item.uri })
                                onShowSelectionError(null)
                            } else if (currentSelection.size >= maxSelection) {
                                onShowSelectionError("Select up to $maxSelection items")
                            } else {
                                // New picks go to the end of the list, so the badge numbers follow
                                // tap order.
                                onSelectionChange(currentSelection + item)
                                onShowSelectionError(null)
                            }
                        }
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                AsyncImage(
                    model = item.uri,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                if (isMultiSelect) {
                    // The index in selected becomes the badge number. Removing an earlier pick
                    // shifts later badges down by one, for example 3 becomes 2.
                    val selectedIndex = selected.indexOfFirst { it.uri == item.uri }
                    if (selectedIndex >= 0) {
                        Box(
                            Modifier
                                .fillMaxSize()
                                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)),
                        )
                    }
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(7.dp)
                            .size(26.dp)
                            .clip(CircleShape)
                            .background(
                                if (selectedIndex >= 0) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    Color.Black.copy(alpha = 0.40f)
                                },
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (selectedIndex >= 0) {
                            Text(
                                text = "${selectedIndex + 1}",
                                color = MaterialTheme.colorScheme.onPrimary,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        } else {
                            Icon(LynxIcons.Default.add, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
                        }
                    }
                }
                // Videos get a play icon and a duration badge in the bottom-right corner, built
                // from durationMs by formatGalleryDuration.
                if (item.isVideo) {
                    Row(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(5.dp)
                            .background(Color.Black.copy(alpha = 0.58f), RoundedCornerShape(8.dp))
                            .padding(horizontal = 6.dp, vertical = 3.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = LynxIcons.Default.playArrow,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color.White,
                        )
                        Text(
                            text = " " + formatGalleryDuration(item.durationMs),
                            color = Color.White,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        },
    )
}

/** Opens this app's page in the system settings, where gallery access can be granted. */
private fun openGallerySettings(context: Context) {
    // runCatching swallows the exception thrown when no activity can handle the settings intent,
    // so the tap then does nothing.
    runCatching {
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity.
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

/**
 * Shows the localized attach label followed by the count in parentheses, for example "(3)" with
 * three items chosen.
 */
@Composable
private fun submitButtonContent(selected: List<GalleryMediaItem>) {
    Text(LynxLocale.tr("Прикрепить", "Attach") + " (${selected.size})", fontWeight = FontWeight.SemiBold)
}
