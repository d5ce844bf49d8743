/*
 * Renders the home destination by passing HomeScreen an adjusted copy of the app UI state and a
 * long list of event callbacks. State comes in from the two Compose State holders given to the
 * constructor. Events go out through the callbacks, nearly all of which just forward their
 * arguments to the matching AppViewModel method. Only two callbacks do more: the logout one also
 * pops the navigation back stack, and the snackbar slot draws a SnackbarHost bound to the shared
 * SnackbarHostState. The object keeps no state of its own beyond the references passed in.
 */
package com.ralronia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralronia.app.AppUiState
import com.ralronia.app.AppViewModel
import com.ralronia.app.ui.screens.HomeScreen

/**
 * A function object rather than a lambda, typed as a composable taking an AnimatedContentScope and
 * a NavBackStackEntry, so it can be passed wherever content with that signature is expected. The
 * five constructor references are held as private fields. viewModel receives the forwarded events,
 * and stateDelegate and foregroundDelegate supply the values read during composition. nav is used
 * only by the logout callback, and snackbar only by the snackbar slot.
 */
@Suppress("ktlint:standard:function-naming")
internal class RalroNiaAppLambda15_3(
    private val viewModel: AppViewModel,
    private val stateDelegate: State<AppUiState>,
    private val foregroundDelegate: State<Boolean>,
    private val nav: NavHostController,
    private val snackbar: SnackbarHostState,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * Each call reads the current values of both State holders, derives the displayed profile and
     * emits HomeScreen; it returns nothing and navigates only through the logout callback. Because
     * the reads happen inside composition, a change to either holder makes Compose run this again
     * with fresh values.
     */
    @Composable
    override fun invoke(
        animatedComposableScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // This snapshot supplies every field except me, which state.copy below replaces. If
        // state.me is null, the safe call on the next line yields null, so HomeScreen receives me
        // = null. Otherwise the stored online value is overwritten. For example, foreground true
        // and realtimeConnected false gives online = false, whatever the profile held before.
        val state = stateDelegate.value
        // The own profile shows as online only while the app is in the foreground and realtime is connected
        val me = stateDelegate.value.me?.copy(online = foregroundDelegate.value && stateDelegate.value.realtimeConnected)
        // Arguments are passed by position, not by name, so their order must match HomeScreen's
        // parameter list exactly. Many callbacks share a shape, such as the single-argument ones
        // taking a folderId, sessionId or companyId. Swapping two whose parameter types match
        // would still compile but send a user action to the wrong view model method. When a
        // HomeScreen parameter is added or removed, insert or delete the matching lambda at the
        // same position here. The snackbar slot near the end is itself a composable lambda that
        // displays snackbars shown through the shared SnackbarHostState.
        HomeScreen(
            state.copy(me = me),
            { postId -> viewModel.preparePanicTakedown(postId) },
            { sort -> viewModel.loadHomeFeed(sort) },
            { viewModel.toggleFeedHistory() },
            { viewModel.clearFeedHistory() },
            { viewModel.loadProfilePosts(it) },
            { postId, tags, reason -> viewModel.reportContent(postId, tags, reason) },
            { labId, postId, vote -> viewModel.castForumVote(labId, postId, vote) },
            { profileId, posters -> viewModel.openProfile(profileId, posters) },
            { postId -> viewModel.openPost(postId) },
            { viewModel.loadPostReplies(it) },
            { viewModel.closeProfile() },
            { content, replyTo -> viewModel.replyToPost(content, replyTo) },
            { viewModel.prepareDeletePost(it) },
            { labId, folderId, content, tags -> viewModel.createLabPost(labId, folderId, content, tags) },
            { reportId, verdict, durationDays, reason -> viewModel.resolveReport(reportId, verdict, durationDays, reason) },
            { viewModel.closePost() },
            { uri -> viewModel.uploadPhotoFromUri(uri) },
            { viewModel.closeThread() },
            { postId, vote -> viewModel.castVote(postId, vote) },
            { enabled -> viewModel.setCompanyManageMode(enabled) },
            { viewModel.closeProfileEdit() },
            { viewModel.openGroup(it) },
            { labId, description, allowedTagId -> viewModel.updateLab(labId, description, allowedTagId) },
            { viewModel.removeProfilePhoto() },
            { viewModel.openLab(it) },
            { viewModel.openFolder(it) },
            { viewModel.shareProfile() },
            { viewModel.sendChatMessage(it) },
            { adminId -> viewModel.endImpersonation(adminId) },
            { folderId -> viewModel.prepareFolderEdit(folderId) },
            { folderId -> viewModel.prepareFolderQuests(folderId) },
            { postId, tags -> viewModel.editPost(postId, tags) },
            { content, tags -> viewModel.createPost(content, tags) },
            { postId, deleteMedia -> viewModel.deletePost(postId, deleteMedia) },
            { bio, tags -> viewModel.saveProfileEdit(bio, tags) },
            { recipientId, recipientName -> viewModel.openChat(recipientId, recipientName) },
            { messageId, postId -> viewModel.prepareChatModerationDelete(messageId, postId) },
            { adminId, mode -> viewModel.impersonateProfile(adminId, mode) },
            { section, targetId -> viewModel.adminModerate(section, targetId) },
            { mode -> viewModel.preparePenaltySolveAfterCurrent(mode) },
            { viewModel.closeGroupSession() },
            { folderId -> viewModel.prepareSubmitQuest(folderId) },
            { viewModel.openGroupChat() },
            { purchaseId -> viewModel.prepareUnlockQuest(purchaseId) },
            { viewModel.closeLabSession() },
            { viewModel.prepareCreateLabPost() },
            { labId, postId -> viewModel.prepareForumQuestionMove(labId, postId) },
            { viewModel.closeFolderSession() },
            { sessionId -> viewModel.prepareCancelQuest(sessionId) },
            { folderId -> viewModel.prepareFolderCustomization(folderId) },
            { viewModel.closeChatSession() },
            { profileId -> viewModel.preparePay(profileId) },
            { transactionId -> viewModel.prepareCancelTransaction(transactionId) },
            { baseUrl -> viewModel.prepareSaveInstance(baseUrl) },
            { lines -> viewModel.prepareUpdateMyOrder(lines) },
            { itemId -> viewModel.prepareDeleteOrder(itemId) },
            { baseUrl -> viewModel.prepareSaveMigration(baseUrl) },
            { sessionId -> viewModel.prepareRevokeSession(sessionId) },
            { sessionId -> viewModel.prepareVerifySession(sessionId) },
            { sessionId -> viewModel.prepareRejectSession(sessionId) },
            { viewModel.showPostRevisionDiff(it) },
            { tagId -> viewModel.deleteTag(tagId) },
            { tagId -> viewModel.editTag(tagId) },
            { post -> viewModel.sharePostToTag(post) },
            { viewModel.prepareForumFeedUpdates() },
            { viewModel.openTag(it) },
            { viewModel.prepareMachinePublic() },
            { showAll, sort -> viewModel.openForumFeedUpdates(showAll, sort) },
            { password, phoneNumber, fallback -> viewModel.prepareConfirmPhoneChange(password, phoneNumber, fallback) },
            { folder -> viewModel.addFolderPins(folder) },
            { sessionId, durationSeconds -> viewModel.startPenaltySession(sessionId, durationSeconds) },
            { folder -> viewModel.removeFolderPins(folder) },
            { postId, showDrinks -> viewModel.prepareToggleMyPostDrinks(postId, showDrinks) },
            { viewModel.prepareShareQr() },
            { viewModel.prepareRevokeAll() },
            { companyId -> viewModel.loadCompanyPage(companyId) },
            { companyId -> viewModel.loadMoreCompanyPage(companyId) },
            { transactionId, reason -> viewModel.prepareCounterpartyVerdict(transactionId, reason) },
            { viewModel.prepareRegenerateCodes() },
            { viewModel.prepareDeleteAccount() },
            { viewModel.prepareRequestPhoneChange() },
            { viewModel.prepareRegenerateRecovery() },
            { viewModel.copyIdentityQrUri() },
            { viewModel.shareIdentityQrUri() },
            { viewModel.clearAppCache() },
            { viewModel.resetDeviceIdentity() },
            { recipientId, lines -> viewModel.prepareSendDrinks(recipientId, lines) },
            { before, after -> viewModel.comparePostRevisions(before, after) },
            { companyId -> viewModel.requestCompanyAccess(companyId) },
            { postId, changeNote -> viewModel.prepareEditPostWithChange(postId, changeNote) },
            { recipientId, amount -> viewModel.prepareTransferBalance(recipientId, amount) },
            { folder, rt, voice, audio, filter -> viewModel.searchPosts(folder, rt, voice, audio, filter) },
            { computerId, userId, action -> viewModel.processComputerVoucherRequest(computerId, userId, action) },
            { post, show -> viewModel.setBestResponseRequester(post, show) },
            { companyId -> viewModel.leaveCompany(companyId) },
            { computerId -> viewModel.preparePeerSession(computerId) },
            { request -> viewModel.openCompanyAccessRequestChat(request) },
            { companyId -> viewModel.openCompanyAudit(companyId) },
            { folderId, label, description, isPublic, captcha -> viewModel.createTag(folderId, label, description, isPublic, captcha) },
            { companyId -> viewModel.loadMoreCompanyAudit(companyId) },
            { profileId -> viewModel.prepareWorkingHoursConsent(profileId) },
            { profileId -> viewModel.prepareWorkingReport(profileId) },
            { viewModel.dismissPostRevisionDiffDialog() },
            { enabled -> viewModel.setCompanyHandsMode(enabled) },
            { companyId -> viewModel.prepareWorkingHoursPlan(companyId) },
            { viewModel.dismissEditPostReasonDialog() },
            { labId, label, description, allowedTagId -> viewModel.createLab(labId, label, description, allowedTagId) },
            { companyTagId -> viewModel.prepareContinueIdenticalInCompanyForum(companyTagId) },
            { viewModel.markTagActivitySeen() },
            { query -> viewModel.searchCompanies(query) },
            { companyId, request -> viewModel.answerCompanyAccessRequest(companyId, request) },
            { postId -> viewModel.openPostHistory(postId) },
            {
                // This is the sole use of nav: logout is requested from the view model first, and
                // the top entry is popped off the back stack only after that call returns.
                viewModel.logout()
                // popBackStack returns false and leaves the stack unchanged when nothing can be
                // popped; the Boolean is not checked, so the callback finishes either way.
                nav.popBackStack()
            },
            { SnackbarHost(snackbar) },
            { viewModel.loadMorePostsFavorites() },
            { companyId, targetUserId, action -> viewModel.prepareCompanyForumWall(companyId, targetUserId, action) },
            { viewModel.exportSharedCalendar() },
            { tab -> viewModel.selectHomeTab(tab) },
            { mode, method, seconds -> viewModel.preparePenaltySolve(mode, method, seconds) },
            { file, width, height -> viewModel.uploadProfilePhoto(file, width, height) },
            { file, width, height -> viewModel.uploadPhoto(file, width, height) },
            { computerId, enable -> viewModel.setSharedComputerOn(computerId, enable) },
            { computerId, userId -> viewModel.requestComputerVoucher(computerId, userId) },
        )
    }
}
