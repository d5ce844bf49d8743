/*
 * Fills a lazy list for a data-and-storage settings screen. The page state chooses the section:
 * "root" adds scan, navigation and footer items, "storage" adds cache results, clearing and
 * retention, and "traffic" adds network tabs with traffic rows. Independently, a non-null net
 * appends download-preference items and a non-null audience appends audience items, so these can
 * follow any page. Each item's content is a composable that receives the shared state holders, so
 * edits made there land in the same state that this builder and its sibling items read.
 */
package com.ralronia.app.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.CacheItem
import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.MediaAudience
import com.ralronia.app.data.MediaKind
import com.ralronia.app.data.NetworkKind
import com.ralronia.app.data.TrafficRow

internal class DataStorageListContent(
    private val net: NetworkKind?,
    private val audience: MediaAudience?,
    private val page: MutableState<String?>,
    private val scanning: MutableState<Boolean?>,
    private val scan: MutableState<List<CacheItem?>?>,
    private val revision: MutableIntState,
    private val selected: MutableState<Set<MediaKind?>?>,
    private val clearConfirm: MutableState<Set<MediaKind?>?>,
    private val clearedBytes: MutableState<Long?>,
    private val retention: MutableState<MediaAudience?>,
    private val network: MutableState<NetworkKind?>,
    private val traffic: MutableState<List<TrafficRow?>?>,
    private val expanded: MutableState<MediaKind?>,
    private val ruleKind: MutableState<MediaKind?>,
    private val query: MutableState<String?>,
    private val picker: MutableState<Boolean?>,
    private val context: Context
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope){
        with(scope) {
            // Each page check reads the page anew, and a value matching none of the three strings
            // adds no page items.
            if(readPage(page) == "root"){
                // Items get the state holders rather than their values, so each composable reads
                // the current value when it composes.
                val invokeRootScanItem: @Composable LazyItemScope.() -> Unit = { RootScanItem(scanning, scan, page) }
                item(content = invokeRootScanItem)
                val invokeRootNavItem: @Composable LazyItemScope.() -> Unit = { RootNavItem(page, revision) }
                item(content = invokeRootNavItem)
                val invokeRootFooterItem: @Composable LazyItemScope.() -> Unit = { RootFooterItem(page) }
                item(content = invokeRootFooterItem)
            }
            if(readPage(page) == "storage"){
                val invokeStorageHeaderItem: @Composable LazyItemScope.() -> Unit = { StorageHeaderItem(scanning, scan) }
                item(content = invokeStorageHeaderItem)
                val invokeStorageListItem: @Composable LazyItemScope.() -> Unit = {
                    StorageListItem(scan, selected, scanning, clearConfirm)
                }
                // clearConfirm and scanning here have the same types as those ClearStorageAction
                // writes, so a clear started from this list can drive both.
                item(content = invokeStorageListItem)
                // Read while the list is built, so the result item appears only after a clear has
                // stored a byte count, and it receives that value rather than the state.
                val cleared = readClearedBytes(clearedBytes)
                if(cleared != null){
                    val invokeClearedBytesItem: @Composable LazyItemScope.() -> Unit = { ClearedBytesItem(cleared) }
                    item(content = invokeClearedBytesItem)
                }
                val invokeStorageSection4: @Composable LazyItemScope.() -> Unit = { StorageSection4() }
                item(content = invokeStorageSection4)
                val invokeRetentionItem: @Composable LazyItemScope.() -> Unit = { RetentionItem(retention) }
                item(content = invokeRetentionItem)
                val invokeStorageSection5: @Composable LazyItemScope.() -> Unit = { StorageSection5() }
                item(content = invokeStorageSection5)
                val invokeStorageFooterItem: @Composable LazyItemScope.() -> Unit = { StorageFooterItem(revision) }
                item(content = invokeStorageFooterItem)
            }
            if(readPage(page) == "traffic"){
                val invokeScrollableTabRow: @Composable LazyItemScope.() -> Unit = {
                    ScrollableTabRow(
                        selectedTabIndex = listOf(null, NetworkKind.MOBILE, NetworkKind.WIFI, NetworkKind.ROAMING)
                            .indexOf(readNetwork(network)),
                        edgePadding = 0.dp
                    ) { NetworkTabs(network) }
                }
                item(content = invokeScrollableTabRow)
                // All four traffic items read one traffic state, so a change to it reaches the
                // rows, the expansion and the total together.
                val invokeTrafficListItem: @Composable LazyItemScope.() -> Unit = { TrafficListItem(traffic) }
                item(content = invokeTrafficListItem)
                val invokeTrafficExpandItem: @Composable LazyItemScope.() -> Unit = { TrafficExpandItem(traffic, expanded) }
                item(content = invokeTrafficExpandItem)
                val invokeTrafficTotalItem: @Composable LazyItemScope.() -> Unit = { TrafficTotalItem(traffic) }
                item(content = invokeTrafficTotalItem)
                val invokeTrafficSection6: @Composable LazyItemScope.() -> Unit = { TrafficSection6() }
                item(content = invokeTrafficSection6)
            }
            // net is fixed for this instance, so the download section appears on every page
            // whenever it was given.
            if(net != null){
                // The preference is read once per list build, outside composition, and the same
                // object goes to all three download items.
                val pref = DataStorage.download(net)
                val invokeDownloadItem: @Composable LazyItemScope.() -> Unit = { DownloadItem(pref, net, revision) }
                item(content = invokeDownloadItem)
                val invokeDownloadActionItem: @Composable LazyItemScope.() -> Unit = { DownloadActionItem(pref, net, revision) }
                item(content = invokeDownloadActionItem)
                val invokeDownloadRuleItem: @Composable LazyItemScope.() -> Unit = {
                    DownloadRuleItem(pref, ruleKind, net, revision)
                }
                item(content = invokeDownloadRuleItem)
                val invokeDownloadSection7: @Composable LazyItemScope.() -> Unit = { DownloadSection7() }
                item(content = invokeDownloadSection7)
            }
            // Like net, audience is fixed per instance, and only its picker item also gets query,
            // picker and context.
            if(audience != null){
                val invokeAudienceItem: @Composable LazyItemScope.() -> Unit = { AudienceItem(audience, revision) }
                item(content = invokeAudienceItem)
                val invokeAudiencePickerItem: @Composable LazyItemScope.() -> Unit = {
                    AudiencePickerItem(audience, query, picker, context, revision)
                }
                item(content = invokeAudiencePickerItem)
                val invokeAudienceSection8: @Composable LazyItemScope.() -> Unit = { AudienceSection8() }
                item(content = invokeAudienceSection8)
            }
        }
    }
}
