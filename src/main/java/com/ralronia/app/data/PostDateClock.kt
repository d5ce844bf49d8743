/*
 * Holds the local date and time zone as Compose snapshot state. They refresh on the system date,
 * time and zone broadcasts that init registers, and between start and stop also through a
 * main-looper timer aimed just past each local midnight. Every refresh cancels the pending tick
 * before it reschedules, so only one tick is ever queued.
 */
package com.ralronia.app.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import java.time.LocalDate
import java.time.ZoneId

object PostDateClock {
  private val handler = Handler(Looper.getMainLooper())
  private var active = false
  private val tick = Runnable { update() }

  /**
   * formatPostDate uses this as its default, and composables that read it recompose when it
   * changes.
   */
  var today: LocalDate by mutableStateOf(LocalDate.now())
    private set

  var zone: ZoneId by mutableStateOf(ZoneId.systemDefault())
    private set

  fun init(context: Context) {
    val app = context.applicationContext
    val receiver = object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        update()
      }
    }
    val filter = IntentFilter().apply {
      addAction(Intent.ACTION_DATE_CHANGED)
      addAction(Intent.ACTION_TIME_CHANGED)
      addAction(Intent.ACTION_TIMEZONE_CHANGED)
    }
    ContextCompat.registerReceiver(app, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
  }

  fun start() {
    active = true
    update()
  }

  fun stop() {
    active = false
    handler.removeCallbacks(tick)
  }

  private fun update() {
    zone = ZoneId.systemDefault()
    today = LocalDate.now(zone)
    handler.removeCallbacks(tick)
    if (active) {
      // Wake up just after the next local midnight, but never sooner than a second
      val nextDay = today.plusDays(1)
        .atStartOfDay(zone)
        .toInstant()
        .toEpochMilli()
      // At 23:59:59.5 the gap plus 100 ms is 600 ms, which the floor raises to 1000, so the tick
      // fires after midnight; an early tick just reschedules.
      val delay = (nextDay - System.currentTimeMillis() + 100L).coerceAtLeast(1_000L)
      handler.postDelayed(tick, delay)
    }
  }
}
