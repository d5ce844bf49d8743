/*
 * Builds the entries of a story's overflow menu inside a column, choosing them by whether the
 * current user owns the story. Owners get edit, archive and delete, while others get a
 * notifications toggle, hide author and report. Save appears only when the story has a media URL,
 * and copy link and share appear for every story. Every click handler is handed the shared
 * menuOpen state, and some also get a flag such as editOpen, shareOpen or deleteConfirm that other
 * code watches.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ralronia.app.data.StoryDto
import com.ralronia.app.ui.components.LynxMenuItem

internal class StoryViewerDialogMenuContent(
  private val story: StoryDto,
  private val menuOpen: androidx.compose.runtime.MutableState<Boolean>,
  private val editOpen: androidx.compose.runtime.MutableState<Boolean>,
  private val onArchiveStory: (Long) -> Unit,
  private val onDismiss: () -> Unit,
  private val notifyEnabled: Boolean,
  private val onToggleNotifications: (String, Boolean) -> Unit,
  private val group: StoryGroup,
  private val onHideAuthor: (String) -> Unit,
  private val context: Context,
  private val shareOpen: androidx.compose.runtime.MutableState<Boolean>,
  private val deleteConfirm: androidx.compose.runtime.MutableState<Boolean>,
  private val onReportStory: (Long) -> Unit,
) {
  @Composable
  operator fun invoke(scope: ColumnScope) {
    val story = story
    val menuOpen = menuOpen
    val editOpen = editOpen
    val onArchiveStory = onArchiveStory
    val onDismiss = onDismiss
    val notifyEnabled = notifyEnabled
    val onToggleNotifications = onToggleNotifications
    val group = group
    val onHideAuthor = onHideAuthor
    val context = context
    val shareOpen = shareOpen
    val deleteConfirm = deleteConfirm
    val onReportStory = onReportStory
    // Owner entries for editing and archiving sit at the top; for a story the user does not own,
    // that slot holds controls aimed at its author instead.
    if (story.owned_by_me) {
      // remember with no keys keeps the first handler across recompositions, and that handler
      // captures only the two state holders.
      LynxMenuItem(text = `ComposableSingletons$StoryExperienceKt`.lambda_4, onClick = remember { PostCardOpenEditAction(menuOpen, editOpen) }, icon = `ComposableSingletons$StoryExperienceKt`.lambda_5)
      // This handler is rebuilt on each composition because it captures the story and callbacks
      // rather than only state holders.
      LynxMenuItem(text = `ComposableSingletons$StoryExperienceKt`.lambda_6, onClick = ArchiveMenuAction(onArchiveStory, story, onDismiss, menuOpen), icon = `ComposableSingletons$StoryExperienceKt`.lambda_7)
    } else {
      // The label and icon are chosen from notifyEnabled when composed, and the action receives
      // that same value along with the group.
      LynxMenuItem(
        text = { NotifyToggleLabel(notifyEnabled)() },
        onClick = NotificationsMenuAction(onToggleNotifications, group, notifyEnabled, menuOpen),
        icon = { NotifyToggleIcon(notifyEnabled)() })
      LynxMenuItem(text = `ComposableSingletons$StoryExperienceKt`.lambda_8, onClick = HideAuthorMenuAction(onHideAuthor, group, onDismiss, menuOpen), icon = `ComposableSingletons$StoryExperienceKt`.lambda_9)
    }
    // A URL that is empty or only whitespace hides the save entry.
    if (story.media_url.isNotBlank()) {
      LynxMenuItem(text = `ComposableSingletons$StoryExperienceKt`.lambda_10, onClick = SaveMediaMenuAction(context, story, menuOpen), icon = `ComposableSingletons$StoryExperienceKt`.lambda_11)
    }
    // Copy link is shown for every story, whoever owns it.
    LynxMenuItem(text = `ComposableSingletons$StoryExperienceKt`.lambda_12, onClick = CopyLinkMenuAction(context, story, menuOpen), icon = `ComposableSingletons$StoryExperienceKt`.lambda_13)
    // This handler is remembered with no keys like the edit one, since it too captures only state
    // holders.
    LynxMenuItem(text = `ComposableSingletons$StoryExperienceKt`.lambda_14, onClick = remember { ShareMenuAction(menuOpen, shareOpen) }, icon = `ComposableSingletons$StoryExperienceKt`.lambda_15)
    if (story.owned_by_me) {
      // Delete goes through the deleteConfirm state, since no deletion callback is passed to this
      // class.
      LynxMenuItem(text = `ComposableSingletons$StoryExperienceKt`.lambda_16, onClick = remember { DeleteMenuAction(menuOpen, deleteConfirm) }, icon = `ComposableSingletons$StoryExperienceKt`.lambda_17)
    } else {
      // Non-owners get report in the last slot, and its handler is given the story.
      LynxMenuItem(text = `ComposableSingletons$StoryExperienceKt`.lambda_18, onClick = ReportMenuAction(onReportStory, story, menuOpen), icon = `ComposableSingletons$StoryExperienceKt`.lambda_19)
    }
  }
}
