/*
 * Builds a settings screen for local storage, traffic statistics, media auto-download rules and
 * per-audience media retention. A single string in page selects which list section and top-bar
 * title are shown: "root", "storage", "traffic", "network:<NetworkKind name>" or
 * "gallery:<MediaAudience name>". An integer revision counter ties the parts together: each
 * increment restarts the cache scan and traffic effects and re-keys the cards that read stored
 * settings directly. Dialogs at the end of the screen open whenever their nullable or boolean
 * state is set, and the helper action objects receive the MutableState holders themselves rather
 * than their current values.
 */
package com.ralronia.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.CacheItem
import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.DownloadRule
import com.ralronia.app.data.MediaAudience
import com.ralronia.app.data.MediaKind
import com.ralronia.app.data.NetworkKind
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.TrafficRow
import com.ralronia.app.data.clear
import com.ralronia.app.data.formatStorageBytes
import com.ralronia.app.data.scan
import com.ralronia.app.ui.components.LynxMotion
import com.ralronia.app.ui.components.lynxGlass
import com.ralronia.app.ui.components.LynxRoundedCheckbox
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Palette of eleven colours indexed by MediaKind ordinal in storageColor, so with more than eleven
 * kinds the colours repeat.
 */
private val storageColors = listOf(
    Color(0xFFA66BFF), Color(0xFF5CABAC), Color(0xFFB681CD), Color(0xFFCA9A57), Color(0xFFDB7380),
    Color(0xFF75AB74), Color(0xFF779CCD), Color(0xFF9C9BD8), Color(0xFF7D919B), Color(0xFFD89CBE), Color(0xFF6FC4B2)
)

/**
 * The kinds shown and cleared on the storage page: every MediaKind except MESSAGE and CALL, in
 * enum order.
 */
internal val cacheKinds = MediaKind.entries.filterNot { it in setOf(MediaKind.MESSAGE, MediaKind.CALL) }

/**
 * Screen entry point: onBack runs only when back is pressed on the root page, and
 * onClearLocalCache runs after a clear whose selection equals the full selected set.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DataStorageScreen(onBack: () -> Unit, onClearLocalCache: () -> Unit) {
    // Page is a plain string route; networkKind and audience below are derived from it by matching
    // the exact "network:" or "gallery:" prefix plus the enum name.
    val pageState = remember { mutableStateOf("root") }
    var page by pageState
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Each increment of revision restarts the scan effect, restarts the traffic effect and redraws
    // the key(revision) blocks; the first scan therefore runs with false and every later one with
    // true.
    val revisionState = remember { mutableIntStateOf(0) }
    var revision by revisionState
    val scanState = remember { mutableStateOf(emptyList<CacheItem>()) }
    var scan by scanState
    val scanningState = remember { mutableStateOf(true) }
    var scanning by scanningState
    var error by remember { mutableStateOf<String?>(null) }
    // Starts as every cache kind; the clear dialog compares its selection against this set to tell
    // a full clear from a single-kind clear.
    val selectedState = remember { mutableStateOf(cacheKinds.toSet()) }
    var selected by selectedState
    var network by remember { mutableStateOf<NetworkKind?>(null) }
    // Seeded with DataStorage.traffic() with no network argument; the polling effect replaces it
    // afterwards.
    var trafficRows by remember { mutableStateOf(DataStorage.traffic()) }
    // A non-null set opens the clear confirmation dialog for exactly those kinds.
    val clearConfirmState = remember { mutableStateOf<Set<MediaKind>?>(null) }
    var clearConfirm by clearConfirmState
    var clearedBytes by remember { mutableStateOf<Long?>(null) }
    var menu by remember { mutableStateOf(false) }
    val pickerState = remember { mutableStateOf(false) }
    var picker by pickerState
    val resetConfirmState = remember { mutableStateOf(false) }
    var resetConfirm by resetConfirmState
    val retentionState = remember { mutableStateOf<MediaAudience?>(null) }
    var retention by retentionState
    var expanded by remember { mutableStateOf<MediaKind?>(null) }
    val ruleKindState = remember { mutableStateOf<MediaKind?>(null) }
    var ruleKind by ruleKindState
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    val exceptionModeState = remember { mutableStateOf("never") }
    // Pairs of id and display name for the exception picker; community ids are stored negated so
    // they cannot collide with user ids.
    var candidates by remember { mutableStateOf<List<Pair<Long, String>>>(emptyList()) }
    // For example, page "network:WIFI" gives NetworkKind.WIFI, while any page without a matching
    // name gives null.
    val networkKind = NetworkKind.entries.firstOrNull { page == "network:${it.name}" }
    val audience = MediaAudience.entries.firstOrNull { page == "gallery:${it.name}" }
    // The network titles repeat the labels used for the rows on the traffic page.
    val title = when {
        page == "root" -> "Данные и память"
        page == "storage" -> "Использование памяти"
        page == "traffic" -> "Использование трафика"
        networkKind != null -> when (networkKind) {
            NetworkKind.MOBILE -> "Через мобильную сеть"
            NetworkKind.WIFI -> "Через Wi-Fi"
            else -> "В роуминге"
        }
        audience != null -> audience.label
        else -> ""
    }
    // Any sub-page returns straight to root rather than to the page it was opened from; only the
    // root page leaves the screen.
    fun back() {
        if (page == "root") onBack() else page = "root"
    }
    BackHandler { back() }
    // Cancellation is rethrown so leaving the screen or bumping revision stops the scan without
    // showing an error; the finally block clears the spinner on every path.
    LaunchedEffect(revision) {
        scanning = true
        try {
            scan = DataStorage.scan(revision > 0)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error = e.message
        } finally {
            scanning = false
        }
    }
    // The do-while loads rows at least once; only on the traffic page does it keep polling every
    // two seconds, filtered by network. Changing page, network or revision cancels the loop and
    // restarts it with the new values.
    LaunchedEffect(page, network, revision) {
        do {
            trafficRows = DataStorage.traffic(if (page == "traffic") network else null)
            delay(2_000)
        } while (page == "traffic")
    }
    // Each keystroke restarts this effect, so the 250 ms delay acts as a debounce and only the
    // last query reaches the server.
    LaunchedEffect(picker, query, audience) {
        if (!picker || audience == null) return@LaunchedEffect
        delay(250)
        try {
            val api = ApiFactory.create(SessionStore(context))
            // For private chats, a query of two or more characters searches users; shorter queries
            // list the peers of non-community chats. Blank display names fall back to the
            // username.
            candidates = if (audience == MediaAudience.PRIVATE) {
                if (query.length >= 2) api.searchUsers(query).body().orEmpty()
                    .map { it.id to it.display_name.ifBlank { it.username } }
                else api.chats().body().orEmpty().filterNot { it.isCommunity }
                    .mapNotNull { chat -> chat.peer?.let { it.id to (it.display_name.ifBlank { it.username }) } }
            } else {
                // Only communities of the matching kind string are kept for the group or channel
                // audience.
                val kind = if (audience == MediaAudience.GROUP) "group" else "channel"
                // Joined communities are always included, discovered ones only for queries of two
                // or more characters, and distinctBy keeps the first entry per id.
                val all = (api.communities().body().orEmpty() + if (query.length >= 2) api.discoverCommunities(query).body().orEmpty() else emptyList())
                    .distinctBy { it.id }
                // A blank query keeps every community of the kind; otherwise title or username
                // must contain it, ignoring case. A community with id 42 becomes candidate -42.
                all.filter { it.kind == kind && (query.isBlank() || it.title.contains(query, true) || it.username.contains(query, true)) }
                    .map { -it.id to it.title }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any non-cancellation failure shows a fixed message and leaves the previous
            // candidates in place.
            error = "Не удалось загрузить поиск"
        }
    }
    // The navigation button repeats back(); the overflow menu with the database reset entry exists
    // only on the storage page.
    Scaffold(topBar = { TopAppBar(title = { Text(title) }, navigationIcon = { TextButton({ if (page == "root") onBack() else page = "root" }) { Text("<") } }, actions = {
        if (page == "storage") {
            TextButton({ menu = true }) { Text("⋮") }
            DropdownMenu(menu, { menu = false }) {
                DropdownMenuItem(text = { Text("Сбросить базу данных") }, onClick = { menu = false; resetConfirm = true })
            }
        }
    }) }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // Recomputed from the latest scan on every list build; for example, two PHOTO items of
            // 100 and 50 bytes give PHOTO → 150.
            val bytesByKind = scan.groupBy { it.kind }.mapValues { entry -> entry.value.sumOf { it.bytes } }
            val totalBytes = bytesByKind.values.sum()
            val trafficTotal = trafficRows.sumOf { it.total }
            when {
                page == "root" -> {
                    item {
                        StorageCard {
                            // Opening the storage page also bumps revision, forcing a fresh scan.
                            StorageRow("Использование памяти", if (scanning) "..." else formatStorageBytes(totalBytes)) { page = "storage"; revision++ }
                            StorageRow("Использование трафика", formatStorageBytes(trafficTotal), onClick = OpenTrafficPage(pageState))
                        }
                    }
                    item {
                        StorageCard {
                            StorageRow("Автозагрузка по умолчанию / В роуминге", onClick = SetPageNetworkAction(NetworkKind.ROAMING, pageState))
                            StorageRow("Автозагрузка в мобильной сети", onClick = SetPageNetworkAction(NetworkKind.MOBILE, pageState))
                            StorageRow("Автозагрузка через Wi-Fi", onClick = SetPageNetworkAction(NetworkKind.WIFI, pageState))
                        }
                    }
                    item {
                        StorageCard {
                            StorageRow("Приватные чаты", onClick = SetPageGalleryAction(MediaAudience.PRIVATE, pageState))
                            StorageRow("Группы", onClick = SetPageGalleryAction(MediaAudience.GROUP, pageState))
                            StorageRow("Каналы", onClick = SetPageGalleryAction(MediaAudience.CHANNEL, pageState))
                        }
                    }
                    item {
                        StorageCard {
                            // runCatching swallows storage failures; the revision bump redraws the
                            // rows afterwards.
                            StorageRow("Синхронизация контактов") { runCatching { SessionStore(context).setContactSync(0, false) }; revision++ }
                            // Toggles the same saveEdited flag that the gallery pages show as
                            // "Исходящие медиа".
                            StorageRow("Сохранять в фотоальбомах") { runCatching { SessionStore(context).setSaveEdited(!SessionStore(context).saveEdited) }; revision++ }
                        }
                    }
                }
                page == "storage" -> {
                    // The donut item is built from the scan and scanning states and invoked with
                    // the current lazy item scope.
                    item { StorageDonutItem(scanningState, scanState)(this) }
                    // Rows are keyed by kind name; tapping one makes it the only expanded row and
                    // triggers a rescan.
                    items(cacheKinds, key = { it.name }) { kind ->
                        val bytes = bytesByKind[kind] ?: 0L
                        Column {
                            StorageRow(kind.label, formatStorageBytes(bytes), legend = kind) { expanded = kind; revision++ }
                            AnimatedVisibility(expanded == kind) {
                                Row(Modifier.padding(start = 18.dp, bottom = 12.dp)) {
                                    Spacer(Modifier.weight(1f))
                                    // Clearing from an expanded row confirms a single-kind set.
                                    TextButton({ clearConfirm = setOf(kind) }) { Text("Очистить") }
                                }
                            }
                        }
                    }
                    // Confirms a clear of the whole selected set, which also triggers
                    // onClearLocalCache.
                    item { TextButton({ clearConfirm = selected }) { ClearCacheButtonLabel(scanState, selectedState)(this) } }
                }
                page == "traffic" -> {
                    items(NetworkKind.entries, key = { it.name }) { kind ->
                        val bytes = DataStorage.traffic(kind).sumOf { it.total }
                        val label = when (kind) {
                            NetworkKind.MOBILE -> "Через мобильную сеть"
                            NetworkKind.WIFI -> "Через Wi-Fi"
                            else -> "В роуминге"
                        }
                        // Setting network restarts the polling effect, which then loads rows for
                        // that network only.
                        StorageRow(label, formatStorageBytes(bytes)) { network = kind }
                    }
                    // Rows are emptied locally right away, which also disables this button until
                    // polling brings rows back.
                    item { TextButton({ runCatching { DataStorage.resetTraffic() }; trafficRows = emptyList() }, enabled = trafficRows.isNotEmpty()) { Text("Сбросить статистику", color = MaterialTheme.colorScheme.error) } }
                }
                networkKind != null -> {
                    // The cards below read DataStorage directly, so key(revision) draws them again
                    // after each bump with the stored values.
                    item {
                        key(revision) {
                            StorageCard { MediaKind.entries.forEach { kind ->
                                val rule = DataStorage.download(networkKind).rules[kind.name]
                                StorageRow(kind.label, rule?.let { if (it.enabled) "Вкл" else "Выкл" } ?: "Настроить") { ruleKind = kind }
                            } }
                        }
                    }
                    // The revision bump forces the keyed card above to re-read the reset rules.
                    item { TextButton({ DataStorage.resetDownloads(networkKind); revision++ }) { Text("Сбросить настройки медиа") } }
                }
                // The list can be built again before the screen recomposes, with the new page but the
                // previous audience, so the branch checks audience itself.
                audience != null -> {
                    item {
                        key(revision) {
                            StorageCard {
                                // Tapping opens the retention dialog for this audience.
                                StorageRow("Максимально долгое хранение", retentionLabel(DataStorage.retention(audience))) { retention = audience; revision++ }
                                StorageRow("Исходящие медиа", if (SessionStore(context).saveEdited) "Без сжатия" else "Сжимаются") {
                                    runCatching { SessionStore(context).setSaveEdited(!SessionStore(context).saveEdited) }; revision++
                                }
                            }
                        }
                    }
                    // The exception section gets the query, picker and revision state holders and
                    // is redrawn on each revision.
                    item { key(revision) { ExceptionItemContent(audience, queryState, pickerState, context, revisionState)(this) } }
                }
            }
        }
    }
    // The dialog closes before the clear starts, and the confirm button stays disabled while a
    // scan or clear is running.
    clearConfirm?.let { selection ->
        AlertDialog(DismissClearConfirmAction(clearConfirmState), confirmButton = {
            TextButton({
                clearConfirm = null
                // The clear runs in the screen's coroutine scope, so it is not tied to the
                // dialog's composition.
                scope.launch {
                    scanning = true
                    try {
                        // The number of freed bytes returned by the clear is kept in clearedBytes.
                        clearedBytes = DataStorage.clear(selection)
                        // "Очистить кэш" (every kind) also clears the app's other local caches.
                        if (selection == selected) onClearLocalCache()
                        // Bumping revision after a successful clear rescans, so the sizes and the
                        // donut update.
                        revision++
                    } catch (e: Exception) {
                        error = e.message
                    } finally {
                        scanning = false
                    }
                }
            }, enabled = !scanning) { Text("Очистить") }
        }, dismissButton = { TextButton(DismissClearConfirmAction(clearConfirmState)) { Text("Отмена") } }, title = { Text("Очистить кэш?") }, text = { Text("Очищаем локальные кэшированные данные и файлы выбранных категорий.") })
    }
    // The reset runs synchronously on the click, then revision triggers a rescan.
    if (resetConfirm) AlertDialog(ResetConfirmDismiss(resetConfirmState), confirmButton = {
        TextButton({ DataStorage.resetDatabase(); revision++; resetConfirm = false }) { Text("Сбросить") }
    }, dismissButton = { TextButton(ResetConfirmDismiss(resetConfirmState)) { Text("Отмена") } }, title = { Text("Сбросить базу данных?") }, text = {
        Text("На устройстве останутся только черновики. Скачанные фото, видео, стикеры, аватары и файлы в вашей системной галерее будут удалены. Повторное скачивание может потребовать времени.")
    })
    // Offers fixed day counts; picking one applies it through RetentionApply with the revision and
    // retention holders.
    retention?.let { section ->
        AlertDialog({ retention = null }, confirmButton = {}, title = { Text(section.label) }, text = {
            Column { listOf(0, 1, 2, 3, 7, 30, 90).forEach { days -> StorageRow(retentionLabel(days), onClick = RetentionApply(section, days, revisionState, retentionState)) } }
        })
    }
    // Shown only on a network page; the draft is remembered per kind and network, starting from
    // the stored rule or DownloadRule(false). Edits stay in the draft until the save button runs.
    if (networkKind != null) ruleKind?.let { kind ->
        val draftState = remember(kind, networkKind) { mutableStateOf(DataStorage.download(networkKind).rules[kind.name] ?: DownloadRule(false)) }
        var draft by draftState
        AlertDialog(RuleKindDismiss(ruleKindState), confirmButton = { TextButton(DownloadRuleSave(networkKind, kind, draftState, revisionState, ruleKindState)) { Text("Сохранить") } }, dismissButton = { TextButton(RuleKindDismiss(ruleKindState)) { Text("Отмена") } }, title = { Text("Автозагрузка: ${kind.label.lowercase()}") }, text = {
            Column {
                // Each audience is a toggleable row; the checkbox has no handler of its own, so a
                // tap anywhere on the row flips it.
                listOf(MediaAudience.CONTACT, MediaAudience.PRIVATE, MediaAudience.GROUP, MediaAudience.CHANNEL).forEach { target ->
                    Row(Modifier.fillMaxWidth().toggleable(draft.audiences.contains(target.name), role = Role.Checkbox, onValueChange = AudienceToggle(target, draftState)), verticalAlignment = Alignment.CenterVertically) {
                        LynxRoundedCheckbox(draft.audiences.contains(target.name), null)
                        Text(target.label, Modifier.weight(1f))
                    }
                }
                // A slider value of 101 stands for an unlimited size (maxMb == 0)
                if (kind != MediaKind.PHOTO) { Text("Максимальный размер: ${if (draft.maxMb == 0) "∞" else "${draft.maxMb} МБ"}"); Slider(if (draft.maxMb == 0) 101f else draft.maxMb.toFloat(), LimitChange(draftState), valueRange = 1f..101f) }
                // Only video rules offer preloading, which is written into the draft copy.
                if (kind == MediaKind.VIDEO) { StorageSwitch("Предзагрузка длинных видео", draft.preload) { draft = draft.copy(preload = it) }; Text("До 1 МБ в начале больших видео. Зашифрованное вложение проверяется целиком при загрузке.", style = MaterialTheme.typography.bodySmall) }
            }
        })
    }
    // Needs both the picker flag and a gallery page; the mode buttons switch the exception mode
    // that new entries are added with.
    if (picker && audience != null) AlertDialog(PickerDismiss(pickerState), confirmButton = {}, dismissButton = { TextButton(PickerDismiss(pickerState)) { Text("Готово") } }, title = { Text("Исключения") }, text = {
        Column {
            Row {
                TextButton(ExceptionAlwaysSelect(exceptionModeState)) { ExceptionAlwaysLabel(exceptionModeState) }
                TextButton(ExceptionNeverSelect(exceptionModeState)) { ExceptionNeverLabel(exceptionModeState) }
            }
            // Tapping a candidate passes its id, name and the current mode to ExceptionEntryAdd
            // along with the picker and revision holders.
            OutlinedTextField(query, { query = it }, label = { Text("Искать") }); LazyColumn(Modifier.heightIn(max = 320.dp)) { items(candidates) { candidate -> TextButton(ExceptionEntryAdd(audience, candidate.first, context, candidate.second, exceptionModeState, revisionState, pickerState)) { Text(candidate.second) } } }
        }
    })
    // Scan, clear and search failures share this single dialog; a null message shows empty text.
    error?.let { AlertDialog({ error = null }, confirmButton = { TextButton({ error = null }) { Text("ОК") } }, text = { Text(it) }) }
}

/**
 * Maps the day counts offered in the retention dialog to labels; 90 and any other unlisted value
 * both read "3 месяца".
 */
internal fun retentionLabel(days: Int): String = when (days) {
    0 -> "Никогда"
    1 -> "1 день"
    2 -> "2 дня"
    3 -> "3 дня"
    7 -> "1 неделя"
    30 -> "1 месяц"
    else -> "3 месяца"
}

/**
 * Rounded translucent container that stacks its rows in a padded column with the glass modifier
 * and matching 26 dp corners.
 */
@Composable
internal fun StorageCard(content: @Composable ColumnScope.() -> Unit) {
    Surface(Modifier.fillMaxWidth().lynxGlass(RoundedCornerShape(26.dp)), RoundedCornerShape(26.dp), color = MaterialTheme.colorScheme.surfaceContainer.copy(alpha = 0.65f)) {
        Column(Modifier.padding(14.dp), content = content)
    }
}

/**
 * Label-value row that is clickable only when onClick is given; a legend kind draws an 8 dp dot
 * before the label through KindColorCanvas.
 */
@Composable
internal fun StorageRow(label: String, value: String = "", legend: MediaKind? = null, onClick: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(vertical = 15.dp), verticalAlignment = Alignment.CenterVertically) {
        legend?.let { Canvas(Modifier.size(8.dp), onDraw = KindColorCanvas(it)); Spacer(Modifier.width(10.dp)) }
        Text(label, Modifier.weight(1f)); Text(value, color = MaterialTheme.colorScheme.primary)
    }
}

/**
 * Row with a label and a switch; the checked state is owned by the caller, which must update it
 * from onChange.
 */
@Composable
internal fun StorageSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f)); Switch(checked, onChange)
    }
}

/**
 * For example, a kind with ordinal 12 maps to 12 % 11 = 1, the second colour.
 */
internal fun storageColor(kind: MediaKind): Color {
    val index = kind.ordinal % storageColors.size
    return storageColors[index]
}

/**
 * Ring chart of cache size per kind: each MediaKind entry gets an animated share of the total, so
 * segments grow and shrink smoothly between scans. With a total of zero every share is 0 and only
 * the base ring is drawn. Segments start at the top (-90°) and run clockwise; each is shortened by
 * min(1.4°, 10% of its sweep) to leave a gap while the start still advances by the full sweep. A
 * 0.25 share sweeps 90° but draws 88.6°. The stroke is inset by half its width so it stays inside
 * the canvas.
 */
@Composable
internal fun StorageDonut(rows: List<Pair<MediaKind, Long>>) {
    val total = rows.sumOf { it.second }
    val base = MaterialTheme.colorScheme.surfaceVariant
    val fractions = MediaKind.entries.map { kind ->
        val bytes = rows.filter { it.first == kind }.sumOf { it.second }
        val target = if (total > 0) bytes.toFloat() / total else 0f
        kind to animateFloatAsState(target, LynxMotion.spec(260), label = "cache-$kind").value
    }
    Box(Modifier.fillMaxWidth().height(250.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(222.dp)) {
            val width = 36.dp.toPx()
            val inset = width / 2
            val arc = Size(size.width - width, size.height - width)
            drawArc(base, 0f, 360f, false, Offset(inset, inset), arc, style = Stroke(width))
            var start = -90f
            fractions.forEach { (kind, fraction) ->
                val sweep = fraction * 360f
                if (sweep > 0f) drawArc(storageColor(kind), start, (sweep - minOf(1.4f, 0.1f * sweep)).coerceAtLeast(0f), false, Offset(inset, inset), arc, style = Stroke(width))
                start += sweep
            }
        }
        Text(formatStorageBytes(total), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
    }
}
