/*
 * Switches the launcher icon by enabling one Launcher component named after an option key and
 * disabling the others; selected reads back which one is enabled.
 */
package com.ralronia.app.data

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

object AppIconPrefs {
    val options = listOf("Classic" to "Lynx", "Ocean" to "Океан", "Aurora" to "Аврора", "Graphite" to "Графит", "Sunset" to "Закат")

    /**
     * The first enabled option wins. Classic also counts while its component is still in its
     * default state.
     */
    fun selected(context: Context): String = options.firstOrNull {
        val state = context.packageManager.getComponentEnabledSetting(ComponentName(context, "${context.packageName}.Launcher${it.first}"))
        state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
            (it.first == "Classic" && state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
    }?.first ?: "Classic"

    fun select(context: Context, name: String) {
        // Throws IllegalArgumentException for an unknown name before any component changes.
        require(options.any { it.first == name })
        val pm = context.packageManager
        // Enables the new component before disabling the rest, and DONT_KILL_APP keeps the process
        // running.
        pm.setComponentEnabledSetting(ComponentName(context, "${context.packageName}.Launcher$name"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        options.filter { it.first != name }.forEach {
            pm.setComponentEnabledSetting(ComponentName(context, "${context.packageName}.Launcher${it.first}"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        }
    }
}
