package com.ralronia.app.server

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import androidx.test.core.app.ApplicationProvider
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.DeviceInfoRequest
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.RegisterRequest
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.UserDto
import com.ralronia.stubserver.StubServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A signed-in user of the app: its own session store and API, as the app builds them. */
class Account(val store: SessionStore, val api: RalroNiaApi, val user: UserDto)

/** Starts the stand-in backend on loopback for each test and points the app's server setting at it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
abstract class ServerTest {
    protected val server = StubServer()

    @Before
    fun startServer() {
        System.setProperty("ralronia.server.url", server.start())
    }

    @After
    fun stopServer() = server.stop()

    /** A session store of its own for [name], so several users can be signed in at once. */
    protected fun store(name: String): SessionStore {
        val app = ApplicationProvider.getApplicationContext<Context>()
        return SessionStore(object : ContextWrapper(app) {
            override fun getApplicationContext(): Context = this
            override fun getSharedPreferences(file: String, mode: Int): SharedPreferences = app.getSharedPreferences("$file-$name", mode)
        })
    }

    protected fun register(name: String, password: String = "password-$name"): Account = runBlocking {
        val store = store(name)
        val api = ApiFactory.createRaw(store)
        val auth = api.register(RegisterRequest(username = name, password = password, display_name = name.replaceFirstChar(Char::uppercase), device = DeviceInfoRequest(device_id = store.deviceId()))).body()!!
        store.save(auth.access_token, auth.refresh_token)
        Account(store, api, auth.user!!)
    }

    /** Runs [connect] with a connection callback and waits until the socket is open. */
    protected fun awaitOpen(connect: ((Boolean) -> Unit) -> Unit) {
        val connected = LinkedBlockingQueue<Boolean>()
        connect { connected.add(it) }
        connected.next { it }
    }

    /** The next item that [match]es, skipping others; fails after 10 s without one. */
    protected fun <T> LinkedBlockingQueue<T>.next(match: (T) -> Boolean): T {
        while (true) {
            val item = poll(10, TimeUnit.SECONDS) ?: throw AssertionError("No matching event within 10 s")
            if (match(item)) return item
        }
    }
}
