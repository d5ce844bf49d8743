/*
 * Checks under Robolectric that the delete dialog of a direct chat reports its "delete for
 * everyone" choice to onDelete. A first press of Delete reports false. After the box for the peer
 * is ticked, its explanatory text must show, and a second press reports true.
 */
package com.ralronia.app.ui.components

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MessageDeleteConfirmationTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun checkingTheBoxDeletesForEveryone() {
        val choices = mutableListOf<Boolean>()
        compose.setContent {
            MessageDeleteConfirmation(peerName = "Анна", community = false, canDeleteForEveryone = true, onDismiss = {}, onDelete = { choices += it })
        }
        compose.onNodeWithText("Удалить").performClick()
        compose.onNodeWithText("Также удалить у Анна").performClick()
        compose.onNodeWithText("Сообщение будет удалено у вас и у собеседника.").assertExists()
        // The test expects the dialog to stay composed after the first onDelete, since the
        // callbacks here only record or ignore calls.
        compose.onNodeWithText("Удалить").performClick()
        assertEquals(listOf(false, true), choices)
    }
}
