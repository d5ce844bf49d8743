/*
 * Shows a community's log of admin actions, with filtering by action and page-by-page loading. The
 * composable keeps the loaded events, the paging cursor and the action filter per community id,
 * and starts a load through loadAdminLog whenever the id or filter changes. loadAdminLog cancels
 * any earlier load for the same screen, then either replaces the list or appends a page to it, and
 * records the cursor for the next page. adminEventDetails and its recursive helper turn an event's
 * change map into Russian text lines, and adminLogItems lays out the list from the shared state.
 */
package com.ralronia.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityAdminEventDto
import com.ralronia.app.data.SessionStore
import com.google.gson.JsonElement
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

@Composable
fun CommunityAdminLogScreen(id: Long, api: RalroNiaApi? = null, onBack: () -> Unit) {
    val context = LocalContext.current
    // When no api is passed in, one is built from a SessionStore for this context and remembered,
    // so it is created only once for this call site.
    val service = api ?: remember { ApiFactory.create(SessionStore(context)) }
    val scope = rememberCoroutineScope()
    // Keyed on id, so opening another community resets the events, cursor and filter. The message
    // and loading flag below are not keyed on id.
    val items = remember(id) { mutableStateOf<List<CommunityAdminEventDto>>(emptyList()) }
    val next = remember(id) { mutableStateOf<Long?>(null) }
    val actionFilter = remember(id) { mutableStateOf("") }
    val message = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }

    // Runs on first composition and again whenever the id or filter changes. The load is launched
    // in the remembered scope rather than the effect's scope, and loadAdminLog cancels the
    // previous load itself.
    LaunchedEffect(id, actionFilter.value) { loadAdminLog(scope, service, id, isLoading, message, next, actionFilter, items, false) }
    BackHandler(onBack = onBack)
    // Maps action codes to their Russian labels, for the filter row and the event rows.
    val labels = mapOf("info_changed" to "Изменена информация", "rights_changed" to "Изменены права", "member_added" to "Добавлен участник", "member_removed" to "Участник исключён", "member_left" to "Участник вышел", "owner_transferred" to "Передано владение", "invite_created" to "Создано приглашение", "invite_revoked" to "Приглашение отозвано", "message_deleted" to "Удалено сообщение", "timer_changed" to "Изменён срок сообщений", "slowmode_changed" to "Изменён медленный режим")
    Scaffold(topBar = { TopAppBar(title = { AdminLogTitle() }, navigationIcon = { AdminLogNavigationIcon(onBack) }, actions = { AdminLogActions(scope, service, id, isLoading, message, next, actionFilter, items) }) }) { p -> LazyColumn(modifier = Modifier.fillMaxSize().padding(p), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        adminLogItems(labels, actionFilter, isLoading, message, scope, service, id, next, items)
    } }
}

internal fun adminEventDetails(event: CommunityAdminEventDto): String {
    val labels = mapOf("title" to "Название", "description" to "Описание", "private" to "Закрытый доступ", "username" to "Адрес", "public_url" to "Публичная ссылка", "before" to "Было", "after" to "Стало", "label" to "Название ссылки", "usage_limit" to "Лимит входов", "expires_in_seconds" to "Срок ссылки", "kind" to "Тип сообщения", "role" to "Роль", "rights" to "Разрешения", "change_info" to "Изменение информации", "delete_messages" to "Удаление сообщений", "invite_users" to "Приглашение участников", "ban_users" to "Исключение участников", "add_admins" to "Назначение администраторов", "post_messages" to "Публикация сообщений", "pin_messages" to "Закрепление сообщений")
    // Keys missing from labels are dropped, and an empty change map gives "". For example, changes
    // {"title": "A", "foo": 1} give "Название: A".
    return event.changes.filterKeys { labels.containsKey(it) }.entries.joinToString("\n") { "${labels[it.key]}: ${adminEventDetailsValue(event, labels, it.key, it.value)}" }
}

/**
 * Branch order matters. Null means no limit, and objects recurse over their labelled keys, joined
 * by "; ". Booleans are caught before other primitives, because asString would give "true". Arrays
 * give "". For example, {"ban_users": true} gives "Исключение участников: Включено". A duration of
 * 7200 gives "2 ч", 120 gives "2 мин", 90 gives "90 с", and a non-number stays as it is.
 */
private fun adminEventDetailsValue(event: CommunityAdminEventDto, labels: Map<String, String>, key: String, value: JsonElement): String = when { value.isJsonNull -> "Без ограничений"; value.isJsonObject -> value.asJsonObject.entrySet().filter { labels.containsKey(it.key) }.joinToString("; ") { "${labels[it.key]}: ${adminEventDetailsValue(event, labels, it.key, it.value)}" }; value.isJsonPrimitive && value.asJsonPrimitive.isBoolean -> if (value.asBoolean) "Включено" else "Выключено"; value.isJsonPrimitive -> { val text = value.asString; when {
    // An unknown role shows its raw text, while an unknown kind below falls back to "Медиа".
    key == "role" -> mapOf("owner" to "Владелец", "admin" to "Администратор", "member" to "Участник")[text] ?: text
    key == "kind" -> mapOf("text" to "Текст", "photo" to "Фото", "video" to "Кружок", "media_video" to "Видео", "voice" to "Голосовое", "audio" to "Аудио", "call" to "Звонок")[text] ?: "Медиа"
    // Durations in seconds: zero means off, otherwise shown in the largest whole unit
    key == "expires_in_seconds" || (event.action in setOf("timer_changed", "slowmode_changed") && key in setOf("before", "after")) -> text.toLongOrNull()?.let { n -> if (n == 0L) "Выключено" else when { n % 3600L == 0L -> "${n / 3600} ч"; n % 60L == 0L -> "${n / 60} мин"; else -> "$n с" } } ?: text
    else -> text.ifBlank { "Не задано" }
} }; else -> "" }

// The top bar's pieces and the list: filter chips, the error with a retry, the events, load more.
@Composable private fun AdminLogTitle() = Text("Журнал действий")

@Composable private fun AdminLogNavigationIcon(onBack: () -> Unit) = CommunityAdminLogBackButton(onBack)()

/**
 * The returned actions are invoked with this RowScope as their receiver.
 */
@Composable
private fun RowScope.AdminLogActions(
    scope: CoroutineScope, api: RalroNiaApi, id: Long, loading: MutableState<Boolean>, message: MutableState<String?>,
    next: MutableState<Long?>, filter: MutableState<String>, items: MutableState<List<CommunityAdminEventDto>>,
) = CommunityAdminLogTopBarActions(scope, api, id, loading, message, next, filter, items)(this)

// The load in flight for each screen, keyed on its loading flag, so that a newer load replaces it.
private val adminLogJobs = mutableMapOf<MutableState<Boolean>, Job>()

/** The screen's load, for its first load and the refresh, retry and load-more buttons: a fresh load or the next page. */
internal fun loadAdminLog(
    scope: CoroutineScope, service: RalroNiaApi, id: Long, isLoading: MutableState<Boolean>, message: MutableState<String?>,
    next: MutableState<Long?>, actionFilter: MutableState<String>, items: MutableState<List<CommunityAdminEventDto>>, append: Boolean,
) { adminLogJobs.remove(isLoading)?.cancel(); val job = scope.launch { isLoading.value = true; message.value = null
        // A cursor is sent only when appending, and a fresh load sends none. If a newer load
        // cancels this one, isActive is false, so the catch and finally blocks leave the message
        // and loading flag to the newer job.
        try { val r = service.communityAdminLog(id, if (append) next.value else null, actionFilter.value)
            // The body is assumed present on success. Appending keeps the first copy of each id,
            // since the list keys rows by id and two rows with the same key would fail. A null
            // next_before ends paging. A 403 or 404 clears the list and cursor, while other
            // failures keep what is already loaded.
            if (r.isSuccessful) { val b = r.body()!!; items.value = if (append) (items.value + b.items).distinctBy { item -> item.id } else b.items; next.value = b.next_before } else { if (setOf(403, 404).contains(r.code())) { items.value = emptyList(); next.value = null }; message.value = if (r.code() == 403) "Доступно только администраторам" else "Не удалось загрузить действия" }
        } catch (_: Exception) { if (isActive) message.value = "Нет соединения с сервером" } finally { if (isActive) isLoading.value = false } }
    // The completion handler removes the entry only if it still holds this job, so an older job
    // that finishes late cannot drop a newer job's entry.
    adminLogJobs[isLoading] = job; job.invokeOnCompletion { if (adminLogJobs[isLoading] === job) adminLogJobs.remove(isLoading) } }

private fun LazyListScope.adminLogItems(
    labels: Map<String, String>, filter: MutableState<String>, loading: MutableState<Boolean>, message: MutableState<String?>,
    scope: CoroutineScope, api: RalroNiaApi, id: Long, next: MutableState<Long?>, items: MutableState<List<CommunityAdminEventDto>>,
) {
    // Order of rows: filter, then error with retry, then the empty notice, then events, then
    // spinner, then load more.
    item { CommunityAdminLogFilterRow(labels, filter, loading)(this) }
    message.value?.let { error ->
        item { CommunityAdminLogErrorItem(error, scope, api, id, loading, message, next, filter, items)(this) }
    }
    // The empty notice appears only when nothing is loading and no error is shown.
    if (items.value.isEmpty() && !loading.value && message.value == null) item { Text("Действий пока нет") }
    // The list is read once, so the count, keys and rows all come from the same snapshot.
    val list = items.value
    val event = AdminEventItem(list, labels)
    items(list.size, key = { index -> list[index].id }) { index -> event(this, index) }
    if (loading.value) item { CircularProgressIndicator() }
    // Load more appears only while a cursor exists and no load is running.
    if (next.value != null && !loading.value) item { LoadMoreItem(scope, api, id, loading, message, next, filter, items)(this) }
}
