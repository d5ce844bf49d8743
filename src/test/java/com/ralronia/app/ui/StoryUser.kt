/*
 * Helpers shared by the story tests. StoryUser registers and acts as an account through direct
 * HTTP calls to the stub server, bypassing the app, and until is the frame-by-frame wait that
 * every test uses.
 */
package com.ralronia.app.ui

import android.os.Looper
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.printToString
import com.google.gson.JsonParser
import com.ralronia.stubserver.StubServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf

/**
 * All StoryUser accounts register with this password, and the tests log the app in with it.
 */
internal const val STORY_PASSWORD = "password-1"

/** An account made straight on the stub server, as another device would have made it. */
internal class StoryUser(private val server: StubServer, val name: String) {
    var token: String? = null
        private set
    val id: Long

    init {
        // token is still null here, so registration is sent without an Authorization header.
        val body = call("auth/register", """{"username":"$name","password":"$STORY_PASSWORD","display_name":"$name"}""")
        token = JsonParser.parseString(body).asJsonObject["access_token"].asString
        // The id is read from the server's data by username; single throws if the name is missing
        // or appears twice.
        id = server.db.users.values.single { it.username == name }.id
    }

    /**
     * Returns the new story's id from the response, and the album name defaults to empty.
     */
    fun post(text: String, album: String = ""): Long =
        JsonParser.parseString(call("stories", """{"text":"$text","album_name":"$album"}""")).asJsonObject["id"].asLong

    fun follow(other: StoryUser) {
        call("users/${other.name}/follow", "{}")
    }

    fun view(story: Long) {
        call("stories/$story/view", "{}")
    }

    /**
     * Every call is a JSON POST; a non-success status fails through check, with the response body
     * as the message.
     */
    fun call(path: String, json: String): String {
        val request = Request.Builder().url(server.baseUrl + path).post(json.toRequestBody("application/json".toMediaType()))
        token?.let { request.header("Authorization", "Bearer $it") }
        return OkHttpClient().newCall(request.build()).execute().use {
            val body = it.body?.string().orEmpty()
            check(it.isSuccessful) { body }
            body
        }
    }
}

/** The story timer would run the stories through on the test clock; frames move only here. */
internal fun ComposeTestRule.until(what: String, condition: () -> Boolean) {
    // Up to 1000 rounds, each one frame plus a drained main looper and a 10 ms sleep that lets
    // other threads move, so a timeout takes at least ten seconds.
    repeat(1000) {
        mainClock.advanceTimeByFrame()
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    // On timeout, every root's semantics tree is printed into the error to show what was on
    // screen.
    val screen = onAllNodes(isRoot()).fetchSemanticsNodes().indices.joinToString("\n") { onAllNodes(isRoot())[it].printToString() }
    throw AssertionError("timed out waiting for $what; on screen:\n$screen")
}
