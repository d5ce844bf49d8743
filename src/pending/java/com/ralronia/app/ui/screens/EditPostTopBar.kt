/*
 * Builds the edit screen's top bar, with a dismiss button and a save button that launches a save
 * of the edited text and media in the given scope. The saving, task, error and progress states are
 * owned by the caller and shared here, so the save click writes them and the dismiss action
 * receives savingState and taskState. Save sets savingState to true before launching, which
 * disables the save button until the finally block resets it.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ralronia.app.AppViewModel
import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.data.PostDto

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
private fun EditPostTopBar(
    onDismiss: () -> Unit,
    savingState: MutableState<Boolean>,
    taskState: MutableState<Job?>,
    textState: MutableState<String>,
    mediaState: MutableState<List<MediaAttachmentDto>>,
    scope: CoroutineScope,
    errorState: MutableState<String?>,
    vm: AppViewModel,
    post: PostDto,
    progressState: MutableFloatState,
) {
    TopAppBar(
        title = {
            EditPostTitle()
        },
        navigationIcon = {
            TextButton(
                onClick = remember(onDismiss) { EditDismissAction(onDismiss, savingState, taskState) },
                content = DismissButtonContent(savingState),
            )
        },
        actions = {
            val enabled = !savingState.value && (textState.value.isNotBlank() || mediaState.value.isNotEmpty())
            TextButton(
                onClick = {
                    savingState.value = true
                    errorState.value = null
                    taskState.value = scope.launch {
                        try {
                            // Each reported fraction is written into progressState; onDismiss runs
                            // only if this call returns without throwing.
                            vm.savePostMediaEdit(post.id, textState.value, mediaState.value) {
                                progressState.floatValue = it
                            }
                            onDismiss()
                        } catch (e: CancellationException) {
                            // The save was interrupted; tell the user, then keep the cancellation propagating.
                            errorState.value =
                                "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u043f\u0440\u0435\u0440\u0432\u0430\u043d\u043e. \u041e\u0431\u043d\u043e\u0432\u0438\u0442\u0435 \u043f\u0443\u0431\u043b\u0438\u043a\u0430\u0446\u0438\u044e \u043f\u0435\u0440\u0435\u0434 \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e\u0439 \u043f\u043e\u043f\u044b\u0442\u043a\u043e\u0439."
                            throw e
                        } catch (e: Exception) {
                            // Other exceptions show their message, or a fixed text when the
                            // message is null, and are not rethrown.
                            errorState.value = e.message
                                ?: "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c"
                        } finally {
                            // Runs after success, failure and cancellation alike, so the save
                            // button is re-enabled in every case.
                            savingState.value = false
                        }
                    }
                },
                enabled = enabled,
                content = { EditSaveLabel() },
            )
        },
    )
}
