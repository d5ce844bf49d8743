/*
 * Starts process-wide services at launch and switches them with app visibility. onCreate schedules
 * a periodic cache cleanup job and initialises the storage, locale, preference, clock and realtime
 * singletons before it attaches a process lifecycle observer. On start the observer runs the post
 * date clock, marks realtime as foreground and asks the shared AppViewModel to refresh. On stop it
 * pauses media as the appearance settings say and reverses the clock and realtime steps. The class
 * also owns a process-scoped ViewModel store and builds Coil's image loader.
 */
package com.ralronia.app

import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.memory.MemoryCache
import com.ralronia.app.data.AnimationPrefs
import com.ralronia.app.data.AppAppearancePrefs
import com.ralronia.app.data.CacheCleanupService
import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.LynxImageCacheInterceptor
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.data.PostDateClock
import com.ralronia.app.data.PowerSavingPrefs
import com.ralronia.app.realtime.PushToken
import com.ralronia.app.realtime.RealtimeManager
import com.ralronia.app.ui.components.LynxVideoController
import com.ralronia.app.ui.components.VoicePlaybackCoordinator

class RalroNiaApplication : Application(), ImageLoaderFactory, ViewModelStoreOwner {

    override val viewModelStore: ViewModelStore = ViewModelStore()

    /**
     * Lives in the Application's own ViewModel store, so it outlasts any activity; the first
     * access creates it and later accesses return the same instance.
     */
    val appViewModel: AppViewModel by lazy {
        ViewModelProvider(
            this as ViewModelStoreOwner,
            ViewModelProvider.AndroidViewModelFactory(this)
        )[AppViewModel::class.java]
    }

    private val processLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            PostDateClock.start()
            RealtimeManager.setAppForeground(true)
            appViewModel.scheduleForegroundRefresh()
        }

        override fun onStop(owner: LifecycleOwner) {
            // The settings are read again at each stop, so a changed setting applies without
            // registering the observer again.
            if (AppAppearancePrefs.current.pauseVoice) {
                VoicePlaybackCoordinator.pause()
            }
            // Автопауза: round videos and the other videos each by their own switch.
            LynxVideoController.pauseAllForBackground(AppAppearancePrefs.current.pauseVideo, AppAppearancePrefs.current.pauseRound)
            PostDateClock.stop()
            RealtimeManager.setAppForeground(false)
        }
    }

    override fun onCreate() {
        super.onCreate()
        initFirebaseIfConfigured()
        DataStorage.init(this)
        val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val componentName = ComponentName(this, CacheCleanupService::class.java)
        // Scheduling under the same job id on every launch replaces the pending job instead of
        // adding another; the period is 12 h = 43,200,000 ms.
        jobScheduler.schedule(
            JobInfo.Builder(137, componentName)
                .setPeriodic(12 * 60 * 60 * 1000L)
                .setRequiresBatteryNotLow(true)
                .build()
        )
        LynxLocale.init(this)
        AppAppearancePrefs.init(this)
        PowerSavingPrefs.init(this)
        AnimationPrefs.init(this)
        PostDateClock.init(this)
        RealtimeManager.init(this)
        // Added after all the init calls, so onStart cannot reach PostDateClock or RealtimeManager
        // before they are initialised.
        ProcessLifecycleOwner.get().lifecycle.addObserver(processLifecycleObserver)
    }

    private fun initFirebaseIfConfigured() {
        PushToken.initialize(this)
    }

    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .components {
                add(LynxImageCacheInterceptor())
            }
            .memoryCache {
                MemoryCache.Builder(this)
                    .maxSizePercent(0.12)
                    .strongReferencesEnabled(true)
                    .weakReferencesEnabled(true)
                    .build()
            }
            .diskCache(null)
            .allowHardware(true)
            .crossfade(false)
            .build()
    }
}
