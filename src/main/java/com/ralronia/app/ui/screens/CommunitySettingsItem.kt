/*
 * Draws a rounded card for choosing a slow-mode interval from seven fixed presets, shown as a row
 * of filter chips. A chip appears selected when slowSeconds holds its value. Its click handler is
 * a SetSlowmodeAction built from that value together with the api, community id, scope, reload
 * callback and every state holder the caller passed in. The state arrives as MutableState and
 * MutableIntState, so these holders belong to the caller and are only shared here. While loading
 * is true, all chips are disabled.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.CommunityMemberDto

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun SlowModeSection(
    api: RalroNiaApi,
    communityId: Long,
    scope: CoroutineScope,
    reload: () -> Unit,
    slowSeconds: MutableIntState,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    community: MutableState<CommunityDto?>,
    members: MutableState<List<CommunityMemberDto>>,
    username: MutableState<String>,
    title: MutableState<String>,
    description: MutableState<String>,
    isPrivate: MutableState<Boolean>,
) {
    Surface(
        shape = RoundedCornerShape(22.dp),
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Column(Modifier.padding(16.dp)) {
            Text("Медленный режим", fontWeight = FontWeight.SemiBold)
            Text(
                "Интервал между сообщениями участников. Администраторы могут писать свободно.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Seven chips can be wider than the screen, so the row scrolls sideways instead of
            // wrapping.
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The values are in seconds, and 0 is the off setting, which the first label
                // branch matches.
                listOf(0, 10, 30, 60, 300, 900, 3600).forEach { sec ->
                    FilterChip(
                        selected = slowSeconds.intValue == sec,
                        onClick = SetSlowmodeAction(
                            api, communityId, sec, slowSeconds, scope, reload, loading, error,
                            community, members, username, title, description, isPrivate,
                        ),
                        label = {
                            Text(
                                when {
                                    sec == 0 -> "Выкл."
                                    // Values under a minute are shown as seconds, so 10 becomes
                                    // "10 с". From 60 upward, the value is integer-divided by 60,
                                    // so 300 becomes "5 мин" and 3600 becomes "60 мин", because
                                    // there is no hour unit.
                                    sec < 60 -> "$sec с"
                                    else -> "${sec / 60} мин"
                                },
                            )
                        },
                        enabled = !loading.value,
                    )
                }
            }
        }
    }
}
