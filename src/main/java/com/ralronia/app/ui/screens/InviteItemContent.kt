/*
 * Renders one community invite as a rounded card showing its label, link, status, join count and
 * expiry, followed by a row of action buttons. Open and Share appear only for an active invite
 * that has a link. Revoke changes nothing itself: it stores the item in the caller-supplied
 * revokeTarget state.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.CommunityInviteDto

@Composable
internal fun InviteItemContent(context: Context, title: String, revokeTarget: MutableState<CommunityInviteDto?>, busy: MutableState<Boolean>, item: CommunityInviteDto) {
        Surface(shape = RoundedCornerShape(24.dp), color = MaterialTheme.colorScheme.surfaceContainerHigh) {
          Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            // A blank label falls back to a generic invite-link title.
            Text(if (item.label.isBlank()) "Пригласительная ссылка" else item.label, style = MaterialTheme.typography.titleSmall)
            if (item.url.isNotBlank()) Text(
              item.url,
              modifier = Modifier.padding(vertical = 8.dp),
              color = MaterialTheme.colorScheme.primary,
              style = MaterialTheme.typography.bodyMedium,
            )
            // The order of checks matters: a revoked invite that has also expired shows as
            // revoked, and any other inactive invite is reported as having hit its join limit.
            val status =
              when {
                item.revoked -> "Отозвана"
                item.expired -> "Срок действия истёк"
                !item.active -> "Лимит вступлений достигнут"
                else -> "Активна"
              }
            // Only active invites get the primary colour; every other status is drawn muted.
            Text(
              status,
              color = if (item.active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // A limit of zero or less means unlimited, so 3 joins with limit 10 reads "Вступили: 3
            // из 10", and with limit 0 reads "Вступили: 3 · без лимита".
            Text(
              "Вступили: ${item.usage_count}" + if (item.usage_limit > 0) " из ${item.usage_limit}" else " · без лимита",
              style = MaterialTheme.typography.labelMedium,
            )
            // The first 16 characters of an ISO-style timestamp run from the date to the minutes,
            // and T becomes a space; a shorter string is shown whole.
            val exp = if (item.never_expires) "Без срока действия" else "До: " + item.expires_at.take(16).replace('T', ' ')
            Text(
              exp,
              color = MaterialTheme.colorScheme.onSurfaceVariant,
              style = MaterialTheme.typography.labelSmall,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
              if (item.url.isNotBlank() && item.active) {
                TextButton(onClick = {
                  try {
                    // Any exception here, such as no app being able to handle the link, is
                    // swallowed, so the tap does nothing.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url)))
                  } catch (_: Exception) {}
                }) { Text("Открыть") }
                // The chooser wraps a plain-text send that puts the invite title in the subject
                // and the link in the body.
                TextButton(onClick = {
                  context.startActivity(
                    Intent.createChooser(
                      Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, "Приглашение в $title")
                        putExtra(Intent.EXTRA_TEXT, item.url)
                      },
                      "Поделиться приглашением",
                    ),
                  )
                }) { Text("Поделиться") }
              }
              // Revoke stays available for invites that hit their join limit, since only revoked
              // or expired ones hide it.
              if (!item.revoked && !item.expired) {
                // The button is disabled while busy is true.
                TextButton(onClick = { revokeTarget.value = item }, enabled = !busy.value) { Text("Отозвать") }
              }
            }
          }
        }
}
