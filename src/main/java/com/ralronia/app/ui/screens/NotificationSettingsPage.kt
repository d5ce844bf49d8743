/*
 * Renders a settings page where each notification category can be switched off and given its own
 * system sound. The page owns one activity-result launcher and passes it down with `pendingType`.
 * Calling choose records the category in `pendingType` and opens the system ringtone picker. The
 * launcher's callback stores the picked URI for that category in NotificationPrefs and bumps a
 * refresh counter. Each NotificationCategoryCard keys its remembered prefs on that counter, so a
 * bump makes every card read its enabled flag and sound again. `pendingType` must be set before
 * the picker is launched, because the callback has no other way to know which category the result
 * is for.
 */
package com.ralronia.app.ui.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Chat
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.data.NotificationPrefs
import com.ralronia.app.ui.components.lynxPressClick

@Composable
fun NotificationSettingsPage(onBack: () -> Unit) {
    val context = LocalContext.current
    // Saveable, so the category being picked is still known if the page is recreated while the
    // picker activity is in front.
    val pendingType = rememberSaveable { mutableStateOf<String?>(null) }
    // Passed to every card as a `remember` key; each increment makes the cards drop their cached
    // prefs and read them again.
    val refresh = remember { mutableIntStateOf(0) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val type = pendingType.value ?: return@rememberLauncherForActivityResult
        if (result.resultCode == Activity.RESULT_OK) {
            // The picker returns a null URI for the silent entry. It is stored as an empty string,
            // and the card shows that as "Default".
            val uri = result.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            NotificationPrefs.setSound(context, type, uri?.toString().orEmpty())
            // Bumped only after the new sound is saved, so the re-read picks it up.
            refresh.intValue += 1
        }
        // Cleared on every result, including cancel, so a later stray result is dropped by the
        // check above.
        pendingType.value = null
    }

    Scaffold(topBar = { TopAppBar(title = { Text(LynxLocale.tr("Уведомления", "Notifications")) }, navigationIcon = { SettingsBackButton(onBack)() }) }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(14.dp, 10.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The fixed item keys keep each card's remembered state tied to its category rather
            // than to its position.
            item(key = "category-messages") { NotificationCategoryCard(NotificationPrefs.PRIVATE, LynxLocale.tr("Сообщения", "Messages"), Icons.Rounded.Chat, refresh.intValue, PrivateChatChooser(context, launcher, pendingType)) }
            item(key = "category-calls") { NotificationCategoryCard(NotificationPrefs.CALLS, LynxLocale.tr("Звонки", "Calls"), Icons.Rounded.Phone, refresh.intValue, NotificationTypeChooser(context, launcher, pendingType)) }
        }
    }
}

/** Opens the system sound picker for [type]; the page's launcher stores the pick for pendingType. */
internal fun choose(
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    pendingType: MutableState<String?>,
    type: String,
) {
    // Must come before `launch`; the launcher callback reads this value to know where to save the
    // result.
    pendingType.value = type
    // A blank stored sound becomes a null existing URI rather than an empty one.
    val existing = NotificationPrefs.sound(context, type).takeIf { it.isNotBlank() }?.let(Uri::parse)
    launcher.launch(
        Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
            // Only the exact type string "calls" lists ringtones; every other type lists
            // notification sounds.
            putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, if (type == "calls") RingtoneManager.TYPE_RINGTONE else RingtoneManager.TYPE_NOTIFICATION)
            // Both the default and the silent entries are offered, so a pick can return either the
            // default URI or null.
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
            putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existing)
            putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, LynxLocale.tr("Выберите звук", "Choose sound"))
        },
    )
}

/**
 * Draws one category's card: an icon, the title, an animated on/off label with a switch, and a row
 * showing the chosen sound that reports `type` to `onChoose`. Enabled state and sound are read
 * from NotificationPrefs and cached until `type` or `refresh` changes.
 */
@Composable
internal fun NotificationCategoryCard(type: String, title: String, icon: ImageVector, refresh: Int, onChoose: (String) -> Unit) {
    val context = LocalContext.current
    // Holds local state so the switch moves at once. Keying on `refresh` rebuilds it from prefs
    // after a sound pick.
    val enabled = remember(type, refresh) { mutableStateOf(NotificationPrefs.enabled(context, type)) }
    val soundUri = remember(type, refresh) { NotificationPrefs.sound(context, type) }
    val soundName = remember(soundUri, refresh) {
        // A blank URI shows "Default". Otherwise the ringtone's own title is shown, and "Selected
        // sound" appears when the lookup returns null or throws.
        if (soundUri.isBlank()) LynxLocale.tr("По умолчанию", "Default")
        else runCatching { RingtoneManager.getRingtone(context, Uri.parse(soundUri))?.getTitle(context) }.getOrNull() ?: LynxLocale.tr("Выбранная мелодия", "Selected sound")
    }
    Surface(shape = RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.surfaceContainerLow) {
        Column(Modifier.fillMaxWidth().padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
                Column(Modifier.weight(1f).padding(start = 12.dp)) {
                    Text(title, fontWeight = FontWeight.Bold)
                    AnimatedContent(
                        enabled.value,
                        transitionSpec = { fadeIn() togetherWith fadeOut() },
                        label = "notificationStatus",
                    ) { Text(if (it) LynxLocale.tr("Включены", "Enabled") else LynxLocale.tr("Выключены", "Disabled"), color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
                // The switch updates the local state and persists the change in the same callback,
                // so the card and prefs agree without waiting for a refresh.
                Switch(enabled.value, { value ->
                    enabled.value = value
                    NotificationPrefs.setEnabled(context, type, value)
                })
            }
            HorizontalDivider(Modifier.padding(vertical = 10.dp))
            Row(Modifier.fillMaxWidth().lynxPressClick(enabled.value, { onChoose(type) }).padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(LynxLocale.tr("Мелодия", "Sound"), Modifier.weight(1f))
                Text(soundName, color = MaterialTheme.colorScheme.primary)
            }
        }
    }
}
