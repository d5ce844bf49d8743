/*
 * Provides the Compose building blocks for chat actions: a labelled round profile action, a round
 * send button with an optional long press, and three dialogs for deleting a message, choosing a
 * message timer, and clearing or deleting a chat history. None of the dialogs closes itself. Each
 * one reports the user's choice through its callbacks, and the caller decides what happens next.
 * Local choices, such as the delete-for-everyone flag or the selected timer seconds, live only
 * inside the dialog and are handed out on confirm. Two private helpers choose the confirm-button
 * text from that state.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralronia.app.ui.icons.LynxIcons

/**
 * The icon gets the label as its content description, so the round button can be announced on its
 * own even though the same label is also drawn as text below it.
 */
@Composable
fun ChatProfileAction(label: String, icon: ImageVector, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(7.dp)) {
        LynxIconButton(
            onClick = onClick,
            modifier = Modifier.size(50.dp).background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.72f), CircleShape),
        ) { Icon(imageVector = icon, contentDescription = label, modifier = Modifier.size(23.dp), tint = MaterialTheme.colorScheme.primary) }
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary, maxLines = 1)
    }
}

/**
 * Touch input is handled by pointerInput and accessibility actions by semantics. Both check
 * enabled and call the same latest callbacks. A disabled button stays visible but its background
 * is dimmed to 40% alpha.
 */
@Composable
fun ChatSendButton(
    description: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onLongClick: (() -> Unit)? = null,
) {
    // Nothing attaches this source to a clickable. Presses are emitted into it by the onPress
    // handler below, and it then drives both the ripple indication and the pressed scale.
    val interactionSource = remember { MutableInteractionSource() }
    // The pointerInput coroutine restarts only when its keys change. rememberUpdatedState
    // therefore lets it, and the semantics actions, call the newest onClick and onLongClick after
    // a recomposition.
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnLongClick by rememberUpdatedState(onLongClick)
    val haptic = LocalHapticFeedback.current
    val pressed by interactionSource.collectIsPressedAsState()
    // While pressed, the circle shrinks to 0.9. It stays at 1 when reduced motion applies to the
    // Messages area.
    val pressScale by animateFloatAsState(
        targetValue = if (pressed && !LynxMotion.reduced(MotionArea.Messages)) .9f else 1f,
        animationSpec = LynxMotion.spec(180, MotionArea.Messages),
        label = "sendPress",
    )

    Box(
        modifier = modifier
            .size(48.dp)
            .clip(CircleShape)
            .indication(interactionSource, ripple())
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = description
                if (!enabled) disabled()
                // The action returns true only when the click actually ran. Returning false tells
                // the accessibility service the action was not handled.
                onClick(action = {
                    if (enabled) {
                        currentOnClick()
                        true
                    } else {
                        false
                    }
                })
                // The long-click action exists only when a callback was passed in at this
                // composition.
                if (onLongClick != null) {
                    onLongClick(label = "Отправить с таймером", action = {
                        if (enabled) {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            // invoke returns Unit, so the result is non-null, and the action
                            // reports true, only when a current long-click callback existed and
                            // ran.
                            currentOnLongClick?.invoke() != null
                        } else {
                            false
                        }
                    })
                }
            }
            .pointerInput(enabled, onLongClick != null) {
                detectTapGestures(
                    onPress = { offset ->
                        // Feeds the press into the interaction source so the ripple and scale react
                        if (enabled) {
                            val press = PressInteraction.Press(offset)
                            interactionSource.emit(press)
                            // tryAwaitRelease suspends until the finger lifts (true) or the
                            // gesture is cancelled (false). Emitting Release or Cancel in both
                            // cases is what returns pressed to false and the scale to 1.
                            val released = tryAwaitRelease()
                            interactionSource.emit(
                                if (released) PressInteraction.Release(press) else PressInteraction.Cancel(press),
                            )
                        }
                    },
                    onTap = {
                        if (enabled) currentOnClick()
                    },
                    onLongPress = if (enabled && onLongClick != null) {
                        {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            currentOnLongClick?.invoke()
                        }
                    } else {
                        // With no onLongPress, the detector does not time out into a long press,
                        // so a long hold followed by a release still counts as a tap.
                        null
                    },
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        // Only this inner circle is scaled, through graphicsLayer. The outer 48dp box keeps its
        // size, so layout, the touch area and the ripple bounds do not change during the press
        // animation.
        Box(
            modifier = Modifier
                .matchParentSize()
                .graphicsLayer {
                    scaleX = pressScale
                    scaleY = pressScale
                }
                .background(
                    color = if (enabled) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.4f)
                    },
                    shape = CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The description is null because the button's label comes from the merged semantics
            // above.
            Icon(
                imageVector = LynxIcons.Default.send,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
    }
}

/**
 * everyone starts false each time the dialog enters composition and is passed to onDelete on
 * confirm. When canDeleteForEveryone is false the checkbox is never shown, so onDelete always
 * receives false.
 */
@Composable
fun MessageDeleteConfirmation(
    peerName: String,
    community: Boolean,
    canDeleteForEveryone: Boolean,
    onDismiss: () -> Unit,
    onDelete: (deleteForEveryone: Boolean) -> Unit,
) {
    var everyone by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onDelete(everyone) }) { Text("Удалить", color = MaterialTheme.colorScheme.error) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        icon = { Icon(LynxIcons.Default.delete, contentDescription = null, tint = MaterialTheme.colorScheme.error) },
        title = { Text("Удалить сообщение?") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The explanation follows the checkbox live. For example, with everyone checked
                // and community true it names all members; with community false it names you and
                // the peer.
                Text(
                    if (everyone) {
                        "Сообщение будет удалено ${if (community) "у всех участников" else "у вас и у собеседника"}."
                    } else {
                        "Сообщение будет удалено только у вас."
                    },
                )
                if (canDeleteForEveryone) {
                    // The whole row is the toggle target with Role.Checkbox. The Checkbox has
                    // onCheckedChange null, so it only shows state and the row handles every
                    // click.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .toggleable(
                                value = everyone,
                                role = Role.Checkbox,
                                onValueChange = { everyone = it },
                            )
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(checked = everyone, onCheckedChange = null)
                        // A blank peerName falls back to a generic word for the other person.
                        Text(
                            text = if (community) "Также удалить для всех" else "Также удалить у ${peerName.ifBlank { "собеседника" }}",
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = 8.dp),
                        )
                    }
                }
            }
        },
        shape = RoundedCornerShape(28.dp),
    )
}

/**
 * 30 seconds is preselected, and onSend receives the chosen value in seconds, where 0 means no
 * timer.
 */
@Composable
fun SendExpiryDialog(
    onDismiss: () -> Unit,
    onSend: (Int) -> Unit,
) {
    var seconds by remember { mutableIntStateOf(30) }
    // The values are seconds in display order: 3_600 = 60 × 60, 86_400 = 24 × 3_600 and 604_800 =
    // 7 × 86_400.
    val options = listOf(
        0 to "Без таймера",
        30 to "30 секунд",
        60 to "1 минута",
        300 to "5 минут",
        3_600 to "1 час",
        86_400 to "1 день",
        604_800 to "1 неделя",
    )
    // The option column is capped at 390dp and made scrollable, so all seven rows stay reachable
    // on short screens.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onSend(seconds) }) { SendExpiryConfirmLabel(seconds) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        icon = { Icon(LynxIcons.Default.timer, contentDescription = null, tint = MaterialTheme.colorScheme.primary) },
        title = { Text("Таймер сообщения") },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 390.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Text(
                    text = "Таймер действует только на это сообщение. Оно исчезнет у всех участников через выбранное время после отправки.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(bottom = 10.dp),
                )
                // Each row acts as a radio button through selectable. It counts as selected when
                // seconds equals its value, and that value is also used for the bold label.
                // Tapping a row only changes the local selection; nothing is sent until confirm.
                options.forEach { (value, label) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .selectable(
                                selected = seconds == value,
                                role = Role.RadioButton,
                                onClick = { seconds = value },
                            )
                            .padding(vertical = 3.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = seconds == value, onClick = null)
                        Text(
                            text = label,
                            modifier = Modifier.padding(start = 7.dp),
                            fontWeight = if (seconds == value) FontWeight.SemiBold else FontWeight.Normal,
                        )
                    }
                }
            }
        },
        shape = RoundedCornerShape(28.dp),
    )
}

/**
 * Fully controlled by the caller, which passes busy and failed. The dialog only reflects progress
 * and errors; it never runs the action itself.
 */
@Composable
fun ChatHistoryConfirmation(
    deleteChat: Boolean,
    community: Boolean,
    busy: Boolean,
    failed: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val shape = RoundedCornerShape(28.dp)
    // Outside taps and back presses are ignored while busy. The lambda is keyed on busy and
    // onDismiss so it updates when either changes. Together with the disabled Cancel button, this
    // blocks every way of closing the dialog mid-action.
    val safeDismiss = remember(busy, onDismiss) { { if (!busy) onDismiss() } }
    AlertDialog(
        onDismissRequest = safeDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                enabled = !busy,
            ) {
                // While busy, the label switches to a waiting text, and the disabled button
                // prevents a second confirm.
                ChatHistoryConfirmLabel(busy, deleteChat)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy) { Text("Отмена") } },
        icon = {
            Icon(
                imageVector = LynxIcons.Default.delete,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error,
            )
        },
        title = { Text(if (deleteChat) "Удалить чат у вас?" else "Очистить историю у вас?") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The main line depends on deleteChat, and the secondary line on whether this is a
                // community or a one-to-one chat.
                Text(if (deleteChat) "Ваша история будет очищена. Чат снова появится с новым сообщением." else "Ваша история будет очищена. Чат останется в списке.")
                Text(
                    if (community) "Вы останетесь участником. Сообщения других участников сохранятся." else "Сообщения собеседника сохранятся.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The error text does not disable confirm, so the user can retry once busy is
                // false again.
                if (failed) {
                    Text(
                        "Не удалось выполнить действие. Проверьте соединение и повторите попытку.",
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        shape = shape,
    )
}

/**
 * Called from the timer dialog's confirm button, so its text changes as the selected option
 * changes.
 */
@Composable
private fun SendExpiryConfirmLabel(seconds: Int) {
    // 0 shows the no-timer label and any other value the timer label.
    Text(
        if (seconds == 0) {
            "Отправить без таймера"
        } else {
            "Отправить с таймером"
        },
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * busy is checked first. busy=true with deleteChat=true shows the waiting text; busy=false with
 * deleteChat=true shows delete; both false show clear.
 */
@Composable
private fun ChatHistoryConfirmLabel(busy: Boolean, deleteChat: Boolean) {
    Text(
        when {
            busy -> "Подождите…"
            deleteChat -> "Удалить"
            else -> "Очистить"
        },
        color = MaterialTheme.colorScheme.error,
    )
}
