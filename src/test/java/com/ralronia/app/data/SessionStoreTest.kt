/*
 * Checks that SessionStore state lives in storage rather than in one instance, since every step
 * opens a new store over the same application context. The device id and a pending account
 * deletion both survive clear(), and only clearDeletedSession drops the deletion marker.
 */
package com.ralronia.app.data

import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionStoreTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Builds an unsigned token from a fixed header and the given claims. Each part is encoded as
     * unpadded URL-safe Base64, the parts are joined with dots, and a literal signature part is
     * added, so the sub claim 42 comes back as accountId 42.
     */
    private fun jwt(claims: String) = listOf("""{"alg":"none"}""", claims)
        .joinToString(".") { Base64.encodeToString(it.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) } + ".sig"

    @Test
    fun sessionSurvivesANewStoreAndIsClearedOnLogout() {
        SessionStore(context).save(jwt("""{"sub":"42","sid":"s1"}"""), "refresh-1")
        // The device id is read before logout, to show that clear() keeps it.
        val device = SessionStore(context).deviceId()

        val reopened = SessionStore(context)
        // isLoggedIn is read both as a property and as a call on the reopened store.
        assertTrue(reopened.isLoggedIn && reopened.isLoggedIn())
        assertEquals(42L, reopened.accountId())
        assertEquals("refresh-1", reopened.refreshToken())

        // An account deletion in progress outlives the logout that follows it, until its data is erased.
        reopened.setDeletionPending(true)
        reopened.clear()
        val afterLogout = SessionStore(context)
        assertFalse(afterLogout.isLoggedIn())
        assertNull(afterLogout.accessToken())
        assertNull(afterLogout.accountId())
        assertEquals(42L, afterLogout.deletionAccount())
        assertEquals(device, afterLogout.deviceId())
        afterLogout.clearDeletedSession()
        assertNull(SessionStore(context).deletionAccount())
    }
}
