/*
 * Checks a server for newer builds of this app, downloads the APK in the background, verifies it
 * and passes it to the system installer. checkManually asks the server for update metadata.
 * startDownload claims the downloading flag and launches downloadApk on a shared IO scope.
 * downloadApk streams through receiveApk into a .partial file and publishes progress through
 * downloadState, then checks package name, version code and signing certificates before renaming
 * the file. installDownloaded only acts on the file that a successful download left in
 * verifiedApk. history fetches the release list separately.
 */
package com.ralronia.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import androidx.core.content.FileProvider
import com.ralronia.app.data.NetworkClients
import com.ralronia.app.data.ServerConfig
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.Request
import okhttp3.ResponseBody

object AppUpdateManager {
    private const val PREFS = "lynx_update_prefs"
    private const val SKIPPED_CODE = "skipped_version_code"
    /**
     * Compared with the server's version codes in checkManually and with the downloaded APK's
     * version code in downloadApk.
     */
    private const val CURRENT_VERSION_CODE = 84
    /**
     * Volatile so that a value written by startDownload on one thread is seen by readers on other
     * threads.
     */
    @Volatile
    var activeUpdate: AppUpdateInfo? = null
        private set
    /**
     * Set only after every check in downloadApk passes. It is cleared when each download starts,
     * so installDownloaded cannot pick up an older file while a new download runs.
     */
    private var verifiedApk: File? = null
    private val client = NetworkClients.base
    private val gson = Gson()
    /**
     * Inherits the base client's settings but allows 30 seconds per read and 15 minutes for the
     * whole call, which suits large APK transfers.
     */
    private val downloadClient = client.newBuilder()
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(15, TimeUnit.MINUTES)
        .build()
    /**
     * The SupervisorJob keeps one failed download from cancelling the scope, so later
     * startDownload calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Guards against concurrent downloads. It is set in startDownload and released in the
     * coroutine's finally block.
     */
    private val downloading = AtomicBoolean(false)
    private val mutableDownload = MutableStateFlow(UpdateDownloadState())
    val downloadState = mutableDownload.asStateFlow()

    suspend fun history(): List<AppUpdateInfo> = withContext(Dispatchers.IO) {
        client.newCall(Request.Builder().url(ServerConfig.baseUrl.resolve("downloads/releases.json")!!).build())
            .execute().use { response ->
                check(response.isSuccessful) { "Не удалось загрузить историю обновлений" }
                // A missing body becomes an empty string, for which Gson returns null; orEmpty
                // turns that into an empty list. distinctBy keeps the first entry per version_name
                // in server order, before the list is sorted newest first.
                val parsed = gson.fromJson(response.body?.string().orEmpty(), Array<AppUpdateInfo>::class.java).orEmpty()
                parsed.distinctBy { it.version_name }.sortedByDescending { it.version_code }
            }
    }

    suspend fun checkManually(context: Context): AppUpdateInfo = withContext(Dispatchers.IO) {
        val currentCode = CURRENT_VERSION_CODE
        val request = Request.Builder()
            .url(ServerConfig.baseUrl.resolve("app/update/android?current_version_code=$currentCode")!!)
            .header("Cache-Control", "no-cache, no-store")
            .build()
        client.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "Update server unavailable" }
            val update = gson.fromJson(response.body?.string().orEmpty(), AppUpdateInfo::class.java)
            check(update != null && update.version_code > 0 && update.version_name.isNotBlank()) { "Invalid update metadata" }
            // Older builds are returned as unavailable without validating their URL, size or hash.
            if (update.version_code < currentCode) return@use update.copy(available = false)
            // A SHA-256 digest in hex is exactly 64 characters, so this rejects truncated or
            // non-hex hashes.
            check(update.apk_url.isNotBlank() && update.size_bytes > 0L && Regex("[a-fA-F0-9]{64}").matches(update.sha256)) { "Invalid update metadata" }
            // Given the early return above, this is true only when the codes are equal and the
            // installed APK hashes the same. For example, server code 84 with a different hash
            // still yields available = true.
            val installed = update.version_code <= currentCode &&
                apkSha256(File(context.applicationInfo.sourceDir)).equals(update.sha256, ignoreCase = true)
            update.copy(available = !installed, force_update = false)
        }
    }

    /**
     * Hashes the file in 64 KiB chunks and returns lowercase hex. This matches the
     * case-insensitive comparison in checkManually.
     */
    private fun apkSha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { stream ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = stream.read(buffer)
                if (read < 0) break
                if (read > 0) digest.update(buffer, 0, read)
            }
        }
        // Each of the 32 digest bytes becomes two hex digits, giving 64 characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * apply writes asynchronously. The stored code is only written here, never read in this
     * object.
     */
    fun skip(context: Context, versionCode: Int) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .edit().putInt(SKIPPED_CODE, versionCode).apply()

    fun startDownload(context: Context, info: AppUpdateInfo) {
        // A second call while a download is running returns silently, leaving the first download's
        // state in place.
        if (!downloading.compareAndSet(false, true)) return
        val appContext = context.applicationContext
        activeUpdate = info
        verifiedApk = null
        // Progress starts with the metadata size as total. receiveApk may replace it with the
        // expected size it derives.
        mutableDownload.value = UpdateDownloadState(UpdatePhase.DOWNLOADING, info.version_code, total = info.size_bytes)
        scope.launch {
            try {
                verifiedApk = downloadApk(appContext, info)
                mutableDownload.value = mutableDownload.value.copy(phase = UpdatePhase.READY, message = "Обновление загружено")
            } catch (error: Exception) {
                mutableDownload.value = mutableDownload.value.copy(
                    phase = UpdatePhase.ERROR,
                    message = when (error) {
                        is SocketTimeoutException -> "Загрузка остановилась. Проверьте сеть и повторите."
                        is UnknownHostException -> "Нет соединения с сервером. Проверьте интернет."
                        is IOException -> "Соединение прервалось или не удалось сохранить APK. Проверьте сеть и свободное место."
                        else -> error.message ?: "Не удалось скачать обновление. Повторите попытку."
                    }
                )
            } finally {
                // Runs on success, failure and cancellation, so a new download can always be
                // started afterwards.
                downloading.set(false)
            }
        }
    }

    private suspend fun downloadApk(context: Context, info: AppUpdateInfo): File = withContext(Dispatchers.IO) {
        val source = Uri.parse(info.apk_url)
        // Rejects the URL before any network access if the scheme, host or path prefix differs.
        require(source.scheme == "https" && source.host == "corvidchat.example" && source.path.orEmpty().startsWith("/downloads/")) { "Неизвестный источник APK" }
        val directory = File(context.filesDir, "updates").apply { mkdirs() }
        // Unverified bytes go to the .partial name. Only a fully checked file is renamed to the
        // .apk name that installDownloaded uses.
        val verified = File(directory, "CorvidChat-${info.version_code}.apk")
        val partial = File(directory, "CorvidChat-${info.version_code}.partial")
        try {
            // coroutineScope waits for the watcher child, which is why the watcher must be
            // cancelled explicitly below.
            coroutineScope {
                val call = downloadClient.newCall(Request.Builder().url(info.apk_url).get().build())
                // Cancels the blocking HTTP call as soon as this scope is cancelled.
                val cancelOnBlockedOperation = launch(start = CoroutineStart.UNDISPATCHED) {
                    try {
                        awaitCancellation()
                    } finally {
                        call.cancel()
                    }
                }
                try {
                    call.execute().use { response ->
                        check(response.isSuccessful) { "Сервер временно недоступен (HTTP ${response.code}). Повторите позже." }
                        // Rechecked after any redirects, because the first URL check covers only
                        // the requested address.
                        val finalUrl = response.request.url
                        check(finalUrl.isHttps && finalUrl.host == "corvidchat.example" && finalUrl.encodedPath.startsWith("/downloads/")) { "Неизвестный источник APK" }
                        response.body?.let { body ->
                            receiveApk(body, partial, info) { downloaded, total ->
                                mutableDownload.value = mutableDownload.value.copy(received = downloaded, total = total)
                            }
                        } ?: error("Сервер вернул пустой APK")
                    }
                } finally {
                    // Without this, awaitCancellation would never return and coroutineScope would
                    // never complete. Its finally block also calls cancel on the call that has
                    // already finished.
                    cancelOnBlockedOperation.cancel()
                }
            }
            mutableDownload.value = mutableDownload.value.copy(phase = UpdatePhase.VERIFYING, message = "Проверка APK…")
            // API 28 and later use signing certificates; older releases fall back to the
            // deprecated signatures flag.
            val archivedInfo = context.packageManager.getPackageArchiveInfo(partial.absolutePath, if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES)
                ?: error("Некорректный APK")
            val installedInfo = context.packageManager.getPackageInfo(context.packageName, if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES)
            check(archivedInfo.packageName == context.packageName) { "APK другого приложения" }
            val code = if (Build.VERSION.SDK_INT >= 28) archivedInfo.longVersionCode else archivedInfo.versionCode.toLong()
            // The APK's own version code must equal the metadata code and must not be lower than
            // the current one.
            check(code == info.version_code.toLong() && code >= CURRENT_VERSION_CODE.toLong()) { "Неверная версия APK" }
            fun signers(packageInfo: PackageInfo): Set<String> {
                val signatures = if (Build.VERSION.SDK_INT >= 28) packageInfo.signingInfo?.apkContentsSigners else @Suppress("DEPRECATION") packageInfo.signatures
                return signatures.orEmpty().map { it.toCharsString() }.toSet()
            }
            // Requiring a non-empty installed set stops two empty sets from comparing equal.
            check(signers(installedInfo).isNotEmpty() && signers(archivedInfo) == signers(installedInfo)) { "Подпись обновления не совпадает" }
            // renameTo returns false on failure instead of throwing, so the check turns that into
            // an error.
            check(partial.renameTo(verified)) { "Не удалось сохранить APK" }
            verified
        } catch (error: Throwable) {
            partial.delete()
            throw error
        }
    }

    /**
     * Streams the body to the partial file, hashing while writing. Size, cancellation and digest
     * are checked along the way, and the partial file is deleted on any error.
     */
    internal suspend fun receiveApk(
        body: ResponseBody,
        partial: File,
        info: AppUpdateInfo,
        progress: (Long, Long) -> Unit
    ) {
        try {
            val reportedSize = body.contentLength()
            // Metadata size wins when known. If metadata says 0 and the content length is -1,
            // expectedSize is 0, meaning unknown.
            val expectedSize = if (info.size_bytes > 0L) info.size_bytes else reportedSize.coerceAtLeast(0L)
            // For example, metadata 1000 with a reported 1200 fails. If either side is unknown,
            // the comparison is skipped.
            check(info.size_bytes <= 0L || reportedSize <= 0L || info.size_bytes == reportedSize) { "Размер обновления изменился. Проверьте обновления ещё раз." }
            val digest = MessageDigest.getInstance("SHA-256")
            var downloaded = 0L
            var lastProgressAt = 0L
            progress(0L, expectedSize)
            body.byteStream().use { input ->
                partial.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE * 8)
                    while (true) {
                        // Checked between reads so a cancelled download stops between chunks.
                        currentCoroutineContext().ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        if (read == 0) continue
                        downloaded += read
                        // Limits the download to 200 MiB. When the size is known, it also stops
                        // the download as soon as it overruns that size.
                        check(downloaded <= 200L * 1024L * 1024L && (expectedSize <= 0L || downloaded <= expectedSize)) { "Некорректный размер APK" }
                        output.write(buffer, 0, read)
                        digest.update(buffer, 0, read)
                        val now = SystemClock.elapsedRealtime()
                        // Progress is throttled to one update per 100 ms, except that the chunk
                        // reaching the expected size is always reported.
                        if (now - lastProgressAt >= 100L || downloaded == expectedSize) {
                            lastProgressAt = now
                            progress(downloaded, expectedSize)
                        }
                    }
                }
            }
            // A known size must match exactly, and an empty download always fails.
            check(downloaded > 0L && (expectedSize <= 0L || downloaded == expectedSize)) { "APK скачан не полностью. Повторите загрузку." }
            progress(downloaded, expectedSize)
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            // A blank hash skips this check. checkManually rejects such metadata, but
            // startDownload accepts any info it is given.
            check(info.sha256.isBlank() || actual.equals(info.sha256, ignoreCase = true)) { "Проверка APK не пройдена. Повторите загрузку." }
        } catch (error: Throwable) {
            partial.delete()
            throw error
        }
    }

    fun installDownloaded(activity: Activity) {
        // Returns without action until a download has produced a verified file that still exists.
        val file = verifiedApk?.takeIf(File::isFile) ?: return
        // Without install permission, opens the settings page for this package and returns. The
        // user has to trigger installation again afterwards.
        if (!activity.packageManager.canRequestPackageInstalls()) {
            mutableDownload.value = mutableDownload.value.copy(
                message = "Обновление загружено. Разрешите установку для Corvid, затем нажмите «Установить».",
            )
            val settings = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}"))
            activity.startActivity(settings)
            return
        }
        try {
            // The authority is the package name followed by ".fileprovider", and it has to match a
            // provider registered for this app.
            val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the app-private file through the content
                // URI.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.startActivity(installIntent)
            mutableDownload.value = mutableDownload.value.copy(
                phase = UpdatePhase.INSTALLER,
                message = "Обновление загружено. Установщик открыт.",
            )
        } catch (_: Exception) {
            mutableDownload.value = mutableDownload.value.copy(
                message = "Обновление загружено. Не удалось открыть установщик; нажмите «Установить» ещё раз.",
            )
        }
    }
}
