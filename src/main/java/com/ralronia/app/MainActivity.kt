/*
 * Hosts the Compose UI and turns incoming intents into pending navigation state, call-screen
 * launches and a delayed call-reliability prompt. onCreate and onNewIntent run the same three
 * intent handlers. onNewIntent swaps in the new intent first, so onResume and the delayed check
 * read the latest one. The pending values are Compose state, so the UI recomposes when a handler
 * sets them. Other callbacks report foreground status, forward user interaction, route volume keys
 * to round playback and enter picture-in-picture during video calls.
 */
package com.ralronia.app

import android.Manifest
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.ralronia.app.data.ProfileLinks
import com.ralronia.app.data.SessionStore
import com.ralronia.app.realtime.CallMediaService
import com.ralronia.app.realtime.CallPipActions
import com.ralronia.app.realtime.CallReliabilityHelper
import com.ralronia.app.realtime.RealtimeManager
import com.ralronia.app.ui.components.LocalCallPip
import com.ralronia.app.ui.components.RoundVolumePlayback
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Mirrors the system picture-in-picture state and is provided to the UI through LocalCallPip.
     */
    private val pipMode = mutableStateOf(false)
    private var lockscreenResetJob: Job? = null

    companion object {
        const val EXTRA_INCOMING_CALL_LOCKSCREEN = "lynx.incoming_call_lockscreen"
        const val EXTRA_OPEN_CHAT_ID = "lynx.open_chat_id"
    }

    /**
     * Registered as a field initializer so it exists before the activity starts. The grant result
     * is ignored.
     */
    private val notificationPermission: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    internal val updateInfo = mutableStateOf<AppUpdateInfo?>(null)
    internal val callReliabilityRequirement = mutableStateOf<CallReliabilityHelper.Requirement?>(null)
    internal val pendingCommunityInvite = mutableStateOf<String?>(null)
    internal val pendingProfileUsername = mutableStateOf<String?>(null)
    internal val pendingStoryId = mutableStateOf<Long?>(null)
    internal val pendingChatId = mutableStateOf<Long?>(null)
    internal val pendingChatMessageId = mutableStateOf<Long?>(null)
    /**
     * Pending link targets only change when an intent carries a matching value, so an older
     * pending value survives intents without one.
     */
    internal val pendingCommunityLink = mutableStateOf<Pair<String, String>?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, true)
        applyIncomingCallLockscreenMode(intent)
        consumeProfileIntent(intent)
        consumeChatIntent(intent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        setContent {
            // Reading pipMode here makes the whole tree recompose with the new LocalCallPip value
            // on each PiP switch.
            CompositionLocalProvider(LocalCallPip provides pipMode.value) {
                LynxApp(this)
            }
        }
        // Give the UI a moment before asking for call reliability settings.
        lifecycleScope.launch {
            // The check runs inside lifecycleScope, so it is cancelled if the activity is
            // destroyed during the 900 ms wait. It is skipped when the activity was opened for an
            // incoming call.
            delay(900)
            val opensIncomingCall = intent?.getBooleanExtra(EXTRA_INCOMING_CALL_LOCKSCREEN, false) == true
            if (!opensIncomingCall && SessionStore(this@MainActivity).isLoggedIn &&
                CallReliabilityHelper.shouldPrompt(this@MainActivity)
            ) {
                callReliabilityRequirement.value = CallReliabilityHelper.nextRequirement(this@MainActivity)
            }
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the first press of a volume key is offered to round playback. It is consumed only
        // when volumePressed returns true; held-key repeats and unhandled presses fall through to
        // normal volume handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) &&
            event?.repeatCount == 0 && RoundVolumePlayback.volumePressed()
        ) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one and not the launch
        // intent.
        setIntent(intent)
        if (intent.getBooleanExtra(EXTRA_INCOMING_CALL_LOCKSCREEN, false)) {
            callReliabilityRequirement.value = null
        }
        applyIncomingCallLockscreenMode(intent)
        consumeProfileIntent(intent)
        consumeChatIntent(intent)
    }

    private fun consumeProfileIntent(source: Intent?) {
        ProfileLinks.communityFrom(source?.data)?.let { pendingCommunityLink.value = it }
        ProfileLinks.inviteFrom(source?.data)?.let { pendingCommunityInvite.value = it }
        ProfileLinks.usernameFrom(source)?.let { pendingProfileUsername.value = it }
        ProfileLinks.storyIdFrom(source?.data)?.let { pendingStoryId.value = it }
    }

    private fun consumeChatIntent(source: Intent?) {
        // Unlike the chat id, this is reset on every intent. A missing extra or a value of 0
        // yields null.
        pendingChatMessageId.value = source
            ?.takeIf { it.hasExtra("open_message_id") }
            ?.getLongExtra("open_message_id", 0L)
            ?.takeIf { it != 0L }
        // A missing extra reads as -1, but the hasExtra check below keeps that from being used.
        // For example, extra 42 sets pendingChatId to 42, while 0 or Long.MIN_VALUE leaves it
        // unchanged.
        val chatId = source?.getLongExtra(EXTRA_OPEN_CHAT_ID, -1L) ?: -1L
        if (source?.hasExtra(EXTRA_OPEN_CHAT_ID) == true && chatId != 0L && chatId != Long.MIN_VALUE) {
            pendingChatId.value = chatId
        }
    }

    private fun applyIncomingCallLockscreenMode(source: Intent?) {
        // For an incoming-call intent, CallActivity is started with the call id, or -1 if none was
        // given. Lock-screen display is then turned off here either way.
        if (source?.getBooleanExtra(EXTRA_INCOMING_CALL_LOCKSCREEN, false) == true) {
            startActivity(
                Intent(this, CallActivity::class.java)
                    .putExtra("call_id", source.getLongExtra("call_id", -1L))
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(false)
            setTurnScreenOn(false)
        } else {
            @Suppress("DEPRECATION")
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        lockscreenResetJob?.cancel()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        (application as RalroNiaApplication).appViewModel.noteUserInteraction()
    }

    override fun onResume() {
        super.onResume()
        RealtimeManager.setAppForeground(true)
        (application as RalroNiaApplication).appViewModel.scheduleForegroundRefresh()
        // Intents opened for an incoming call hide the reliability prompt and skip the check
        // below.
        if (intent?.getBooleanExtra(EXTRA_INCOMING_CALL_LOCKSCREEN, false) == true) {
            callReliabilityRequirement.value = null
            return
        }
        if (SessionStore(this).isLoggedIn && CallReliabilityHelper.shouldPrompt(this)) {
            callReliabilityRequirement.value = CallReliabilityHelper.nextRequirement(this)
        } else if (CallReliabilityHelper.nextRequirement(this) == null) {
            callReliabilityRequirement.value = null
        }
    }

    fun showAppUpdate(info: AppUpdateInfo) {
        // An update offer is dropped while a download is busy.
        if (!AppUpdateManager.downloadState.value.busy) updateInfo.value = info
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        pipMode.value = isInPictureInPictureMode
    }


    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Enters portrait 3:4 picture-in-picture with call actions only during an active video
        // call that is not already in PiP. Any exception is swallowed so leaving the app still
        // proceeds.
        if (CallMediaService.isVideoCallActive && !isInPictureInPictureMode) {
            runCatching {
                enterPictureInPictureMode(
                    PictureInPictureParams.Builder()
                        .setAspectRatio(Rational(3, 4))
                        .setActions(CallPipActions.create(this))
                        .build()
                )
            }
        }
    }
}
