package com.ralronia.app.data

import android.content.Context
import android.util.Base64
import com.google.gson.JsonParser
import java.util.UUID

/**
 * The persisted session: tokens, this install's device id and a pending account deletion.
 * The account id is the `sub` claim of the JWT-shaped access token.
 */
class SessionStore(context: Context) {
    val appContext: Context = context.applicationContext ?: context
    private val prefs = appContext.getSharedPreferences("lynx_session", Context.MODE_PRIVATE)

    fun accessToken(): String? = prefs.getString("access_token", null)
    fun refreshToken(): String? = prefs.getString("refresh_token", null)
    fun token(): String? = accessToken()

    val isLoggedIn: Boolean @JvmName("loggedIn") get() = !accessToken().isNullOrBlank()
    fun isLoggedIn() = isLoggedIn

    /** commit, not apply, so a refreshed token is on disk before the retried request reads it. */
    fun save(accessToken: String, refreshToken: String) {
        prefs.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).commit()
    }

    /** Tokens only: the device id and a pending deletion survive logout. */
    fun clear() {
        prefs.edit().remove("access_token").remove("refresh_token").commit()
    }

    fun accountId(): Long? = accessToken()?.split('.')?.getOrNull(1)?.let { payload ->
        runCatching {
            val json = String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
            JsonParser.parseString(json).asJsonObject.get("sub").asString.toLong()
        }.getOrNull()
    }

    /** Created once per install and sent as DeviceInfoRequest.device_id. */
    fun deviceId(): String = prefs.getString("device_id", null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).commit() }

    /** Remembers the current account as being deleted, so its local data is erased after logout. */
    fun setDeletionPending(pending: Boolean) {
        val account = accountId()
        if (pending && account != null) prefs.edit().putLong("deletion_account", account).commit()
        else if (!pending) clearDeletedSession()
    }

    /** Outgoing media are sent without compression and saved to the gallery (data and storage settings). */
    val saveEdited: Boolean get() = prefs.getBoolean("save_edited", false)
    fun setSaveEdited(value: Boolean) = prefs.edit().putBoolean("save_edited", value).apply()
    fun setContactSync(version: Int, enabled: Boolean) =
        prefs.edit().putInt("contact_sync_version", version).putBoolean("contact_sync", enabled).apply()

    fun deletionAccount(): Long? = if (prefs.contains("deletion_account")) prefs.getLong("deletion_account", 0L) else null

    fun clearDeletedSession() {
        prefs.edit().remove("deletion_account").commit()
    }
}
