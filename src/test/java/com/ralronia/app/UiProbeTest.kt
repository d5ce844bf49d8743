package com.ralronia.app

import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The probe activity, started with each fixture's "mode" extra. */
@RunWith(RobolectricTestRunner::class)
class UiProbeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun eachFixtureShows() {
        // One mode for each fixture that the probe offers, with a text (or content description)
        // that the fixture shows.
        val fixtures = listOf(
            "fix128-invites" to "Для друзей",
            "fix128-viewport" to "Сообщение 30. Проверка сохранения позиции",
            "fix128-chats" to "Группа Orbit",
            "fix127-chats" to "Доставлено",
            "fix127-following" to "Пост подписки",
            "fix127-caption" to "Короткая подпись",
            "fix127-reaction-text" to "Реакция на текст",
            "fix127-group-idle" to "Тестовая группа",
            "fix127-record-scroll" to "Сообщение 30",
            "gallery" to "Выбрано: 0",
            "alignment-text" to "Проверка стороны сообщения",
            "quick-notice" to "оценил публикацию",
            "quick-avatar" to "Lynx",
            "quick-select" to "Выбери меня",
            "quick-edge" to "Тестовый чат",
            "stories" to "Проверка расположения элементов истории",
            "story-create" to "Опубликовать",
            "story-camera130" to "Опубликовать",
            "media-preview" to "Комментарий",
            "community-create" to "Title",
            "chat-album" to "Два момента ✨",
            "call" to "Очень длинное имя пользователя",
            "peer-posts" to "Проверка профиля",
            "player" to "Область видео",
            "post-avatar" to "Тест аватара",
            "settings" to "О приложении Lynx",
            "profile" to "Проверка профиля",
            "feed" to "Мой пост",
            "chats" to "Проверка свайпа",
            "photo-review" to "Отправить",
            "post-composer" to "Lynx",
            "comments-delete" to "Комментарий для проверки удаления",
            "" to "Ответ на голосовое",
        )
        // Story timers would run a story to its end and close the viewer: the clock moves only
        // when a frame is asked for.
        compose.mainClock.autoAdvance = false
        val context = RuntimeEnvironment.getApplication()
        val missing = fixtures.filterNot { (mode, text) ->
            val intent = Intent(context, UiProbeActivity::class.java).putExtra("mode", mode)
            val shown = hasText(text, substring = true) or hasContentDescription(text, substring = true)
            ActivityScenario.launch<UiProbeActivity>(intent).use {
                runCatching { compose.waitUntil(10_000) { compose.onAllNodes(shown).fetchSemanticsNodes().isNotEmpty() } }.isSuccess
            }
        }
        assertEquals(emptyList<Pair<String, String>>(), missing)
    }
}
