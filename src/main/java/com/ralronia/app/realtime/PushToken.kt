package com.ralronia.app.realtime

import android.content.Context
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * FCM device-token plumbing.
 *
 * ### Firebase without `google-services.json`
 *
 * Firebase is initialised entirely in code from the credentials in [initialize].
 *
 * Token fetching and registration are guarded by [firebaseAvailable], and every
 * Firebase call here is wrapped so that a failure is swallowed rather than thrown.
 */
object PushToken {

    private const val PREFS = "lynx_push"
    private const val KEY = "fcm_token"

    private const val FCM_APP_ID = "YOUR_FCM_APP_ID"
    private const val FCM_API_KEY = "YOUR_FCM_API_KEY"
    private const val FCM_PROJECT_ID = "YOUR_FCM_PROJECT_ID"
    private const val FCM_SENDER_ID = "YOUR_FCM_SENDER_ID"

    fun saved(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "") ?: ""

    fun save(context: Context, token: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, token).apply()
    }

    /**
     * True only when a usable `FirebaseApp` exists AND Google Play services is
     * present and enabled; false if either check fails.
     */
    fun firebaseAvailable(context: Context): Boolean = runCatching {
        // Play services absent makes getApplicationInfo throw, which runCatching turns into false;
        // with no FirebaseApp the package lookup is never reached.
        FirebaseApp.getApps(context).isNotEmpty() &&
            context.packageManager.getApplicationInfo("com.google.android.gms", 0).enabled
    }.getOrDefault(false)

    /**
     * Initialise Firebase in code. No-op while [FCM_APP_ID] is blank.
     *
     * [FCM_APP_ID] is the Firebase **app id** (`1:<project_number>:android:<hash>`),
     * not merely the sender id.
     */
    fun initialize(context: Context) {
        if (FCM_APP_ID.isBlank()) return
        // A second call throws once the default app exists, so wrapping keeps repeated
        // initialisation harmless.
        runCatching {
            FirebaseApp.initializeApp(
                context,
                FirebaseOptions.Builder()
                    .setApplicationId(FCM_APP_ID)
                    .setApiKey(FCM_API_KEY)
                    .setProjectId(FCM_PROJECT_ID)
                    .setGcmSenderId(FCM_SENDER_ID)
                    .build(),
            )
        }
    }

    /**
     * Fetch the current FCM token (the cached one if present) and hand it to the server.
     */
    suspend fun register(context: Context) {
        if (!firebaseAvailable(context)) return

        val session = SessionStore(context)
        if (!session.isLoggedIn) return

        val token = runCatching {
            val cached = saved(context)
            // A cached token is reused without asking Firebase again; only a non-blank fetch
            // result is stored, so a failed fetch is retried on the next register.
            if (cached.isNotBlank()) cached else fetch().also { if (it.isNotBlank()) save(context, it) }
        }.getOrNull() ?: return

        runCatching {
            // A blank token is never sent to the server.
            if (token.isNotBlank()) SecureMessages.get(session).registerPushToken(token)
        }
    }

    // Resolves to an empty string when the token request fails.
    private suspend fun fetch(): String = suspendCancellableCoroutine { c ->
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { t -> if (c.isActive) c.resume(t ?: "") }
            .addOnFailureListener { if (c.isActive) c.resume("") }
    }

    /** Clear the token on the server and forget it locally. */
    suspend fun unregister(context: Context) {
        // With no stored token there is nothing to clear, so the server call is skipped.
        if (saved(context).isBlank()) return
        runCatching {
            val api = ApiFactory.createRaw(SessionStore(context))
            api.securePush(mapOf("token" to ""))
        }
        // The local token is dropped even when the server call failed, so the next register
        // fetches a fresh one.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).apply()
        runCatching { FirebaseMessaging.getInstance().deleteToken() }
    }
}
