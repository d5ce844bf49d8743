/*
 * Lays out the settings list as one lazy column. A version header and an update-check row come
 * first, then status rows picked from the release-loading states, then one row per release. The
 * state holders belong to the caller and are only read here or passed on.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.AppUpdateInfo

internal class SettingsScreenListContent(
    private val checking: MutableState<Boolean>,
    private val checkAttempt: MutableState<Int>,
    private val currentVersion: MutableState<Boolean>,
    private val checkError: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val loadError: MutableState<Boolean>,
    private val attempt: MutableState<Int>,
    private val releases: MutableState<List<AppUpdateInfo>>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { VersionHeader() }
            item {
                UpdateCheckItem(checking, checkAttempt, currentVersion, checkError)
            }

            if (loading.value) item { LoadingItem() }
            if (loadError.value) item { LoadErrorItem(attempt) }
            // This shows only after loading has ended without an error, so an empty list while
            // loading or after a failure gets no extra row.
            if (!loading.value && !loadError.value && releases.value.isEmpty()) {
                item { EmptyReleasesItem() }
            }

            // Each release row is keyed by releaseKey, and LazyColumn needs these keys to be
            // unique.
            items(
                count = releases.value.size,
                key = { index -> releaseKey(releases.value[index]) },
                itemContent = releaseItemContent(releases.value),
            )
        }
    }
}
