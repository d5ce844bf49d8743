// Stand-in backend: app releases, served as the update entry and the releases list.
package com.ralronia.stubserver

/** A published build of the app; the APK at [apkUrl] has [sizeBytes] bytes and SHA-256 [sha256]. */
class Release(
    val versionCode: Int, val versionName: String, val notes: String,
    val apkUrl: String, val sha256: String, val sizeBytes: Long, val forceUpdate: Boolean = false,
) {
    val publishedAt = now()
}

internal fun StubServer.updateRoutes() {
    fun Release.dto(available: Boolean) = mapOf(
        "available" to available, "version_code" to versionCode, "version_name" to versionName, "apk_url" to apkUrl,
        "notes" to notes, "force_update" to forceUpdate, "published_at" to ts(publishedAt), "sha256" to sha256, "size_bytes" to sizeBytes,
    )
    // The newest release, available when it is newer than the caller's version.
    get("app/update/android", public = true) {
        val latest = db.releases.maxByOrNull { it.versionCode } ?: notFound("Release")
        latest.dto(latest.versionCode > (query("current_version_code")?.toIntOrNull() ?: 0))
    }
    get("downloads/releases.json", public = true) { db.releases.sortedByDescending { it.versionCode }.map { it.dto(false) } }
}
