/*
 * Draws a user profile header for a lazy list item: a 340dp box whose backdrop is the faded avatar
 * under a vertical gradient that deepens into the theme background, with a back button at the top
 * left and an identity column pinned to the bottom. The class holds the user, the refreshing flag
 * and the callbacks as constructor fields, and invoke reads them each time it composes. Clicks go
 * to the callbacks: follow goes straight to onToggleFollow, and the message button's handler is
 * built by ProfileOpenChatAction from onOpenChat and the user. The refreshing flag and onProfile
 * are passed only to the avatar content.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ralronia.app.data.UserDto
import com.ralronia.app.ui.components.VerifiedName

internal class UserProfileItemContent(
    private val user: UserDto,
    private val onBack: () -> Unit,
    private val onProfile: (String) -> Unit,
    private val refreshing: Boolean,
    private val onToggleFollow: () -> Unit,
    private val onOpenChat: (String) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Only the bottom corners are rounded, so the backdrop gets a curved lower edge. Children
        // of a Box are drawn in order, so the gradient covers the image and the controls sit above
        // both.
        Box(Modifier.fillMaxWidth().height(340.dp).clip(RoundedCornerShape(bottomStart = 34.dp, bottomEnd = 34.dp)), contentAlignment = Alignment.TopStart) {
            // A blank URL, whether empty or only whitespace, skips the image and leaves the
            // gradient alone. Alpha 0.54 lets the background show through the photo.
            if (user.avatar_url.isNotBlank()) {
                AsyncImage(
                    model = user.avatar_url,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    alpha = 0.54f
                )
            }
            // Gradient overlay on top of the avatar backdrop
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.2f), MaterialTheme.colorScheme.background.copy(alpha = 0.32f), MaterialTheme.colorScheme.background.copy(alpha = 0.96f)))))
            // The 30% black circle keeps the back control visible over any avatar image.
            Surface(shape = CircleShape, color = Color.Black.copy(alpha = 0.3f), modifier = Modifier.padding(14.dp).align(Alignment.TopStart)) { BackButtonContent(onBack) }
            // Bottom alignment puts the white text where the gradient nears 0.96 alpha of the
            // background, which gives it contrast.
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 20.dp, vertical = 18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Surface(shape = CircleShape, border = BorderStroke(3.dp, MaterialTheme.colorScheme.primary)) {
                    ProfileAvatarContent(user, onProfile, refreshing)
                }
                Spacer(Modifier.height(10.dp))
                // A blank display name falls back to the username, so the header never shows an
                // empty name.
                VerifiedName(user.display_name.ifBlank { user.username }, user.verification, "user", user.id, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
                // The handle always shows the raw username, even when it was also used as the name
                // above.
                Text("@${user.username}", color = Color.White.copy(alpha = .7f))
                // The status pill appears only while user.online is true. RoundedCornerShape(50)
                // means 50 percent corners, which makes round ends.
                if (user.online) Surface(shape = RoundedCornerShape(50), color = Color(0xFF0B6A4A).copy(alpha = .7f), modifier = Modifier.padding(top = 8.dp)) { Row(Modifier.padding(horizontal = 9.dp, vertical = 3.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(7.dp).clip(CircleShape).background(Color.White))
                    Text("online agora", color = Color.White, style = MaterialTheme.typography.labelSmall)
                } }
                // Both buttons have weight 1f and split what is left after the 10dp gap. For
                // example, a 320dp row leaves 310dp, so each button gets 155dp.
                Row(Modifier.fillMaxWidth().padding(top = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    Button(
                        onClick = onToggleFollow,
                        shape = RoundedCornerShape(18.dp),
                        modifier = Modifier.weight(1f).height(50.dp)
                    ) { ProfileFollowButtonLabel(user) }
                    // The click handler is a ProfileOpenChatAction built from onOpenChat and the
                    // user on each composition.
                    OutlinedButton(
                        onClick = ProfileOpenChatAction(onOpenChat, user),
                        shape = RoundedCornerShape(18.dp),
                        modifier = Modifier.weight(1f).height(50.dp)
                    ) { ProfileMessageButtonLabel() }
                }
            }
        }
    }
}
