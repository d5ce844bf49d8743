/*
 * Compose UI for emoji reactions: a picker row of six quick reactions that fades and scales in and
 * out, and a chip that shows one emoji with its count. A tap in the picker highlights and enlarges
 * the chosen emoji, fires haptic feedback and onReaction, then a coroutine lets the emoji settle
 * before calling onComplete and re-enabling taps. Both composables take their durations and the
 * reduced-motion flag from LynxMotion for MotionArea.Reactions. The chip pulses when its count or
 * selection changes, but not on first display.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * List order is the left-to-right order in the picker; each entry gets an equal share of the row
 * width.
 */
private val quickReactions = listOf("👍", "❤️", "😂", "😮", "😢", "🔥")

@Composable
fun LynxReactionPicker(
    onReaction: (String) -> Unit,
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    selectedEmoji: String? = null,
    onComplete: () -> Unit = {}
) {
    // When true, every scale target below stays at 1f and the post-tap delays are skipped.
    val reduced = LynxMotion.reduced(MotionArea.Reactions)
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // Starts false and flips after the first composition, so AnimatedVisibility sees a
    // false-to-true change and plays its enter animation even when visible is already true.
    var entered by remember { mutableStateOf(false) }
    var choosing by remember { mutableStateOf<String?>(null) }
    // Disables every button from a tap until onComplete has run, so a second tap cannot fire
    // onReaction in the middle of the sequence.
    var choosingBusy by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) { entered = true }
    // Hiding the picker clears the in-progress choice and re-enables taps, so it reopens with no
    // highlight and accepts input.
    LaunchedEffect(visible) { if (!visible) { choosing = null; choosingBusy = false } }

    AnimatedVisibility(
        visible = visible && entered,
        modifier = modifier,
        enter = fadeIn(LynxMotion.spec(110, MotionArea.Reactions), 0f) +
            scaleIn(LynxMotion.spec(180, MotionArea.Reactions), if (reduced) 1f else 0.82f),
        exit = fadeOut(LynxMotion.spec(100, MotionArea.Reactions), 0f) +
            scaleOut(LynxMotion.spec(100, MotionArea.Reactions), if (reduced) 1f else 0.94f)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .lynxGlass(CircleShape)
                .padding(horizontal = 5.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            quickReactions.forEach { reaction ->
                val source = remember(reaction) { MutableInteractionSource() }
                val pressed by source.collectIsPressedAsState()
                // Order matters: reduced motion wins, then the chosen emoji grows to 1.23, and
                // only an unchosen pressed emoji shrinks to 0.86.
                val targetScale = when {
                    reduced -> 1f
                    choosing == reaction -> 1.23f
                    pressed -> 0.86f
                    else -> 1f
                }
                val scale by animateFloatAsState(
                    targetValue = targetScale,
                    animationSpec = LynxMotion.spec(180, MotionArea.Reactions),
                    label = "reactionChoice"
                )
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .sizeIn(minHeight = 45.dp)
                        .clip(CircleShape)
                        .clickable(
                            interactionSource = source,
                            indication = null,
                            enabled = !choosingBusy,
                            role = Role.Button,
                            onClick = {
                                choosingBusy = true
                                choosing = reaction
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                onReaction(reaction)
                                scope.launch {
                                    // With motion, the chosen emoji stays enlarged for 110 ms,
                                    // then shrinks back over the following 100 ms before
                                    // onComplete. With reduced motion, both waits are skipped.
                                    if (!reduced) delay(110)
                                    choosing = null
                                    if (!reduced) delay(100)
                                    onComplete()
                                    // Taps are re-enabled only after onComplete returns.
                                    choosingBusy = false
                                }
                            }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .background(
                                if (selectedEmoji == reaction || choosing == reaction)
                                    MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                                else
                                    Color.Transparent,
                                CircleShape
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = reaction,
                            fontSize = 26.sp,
                            modifier = Modifier.graphicsLayer { scaleX = scale; scaleY = scale }
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun LynxReactionChip(
    emoji: String,
    count: Int,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val reduced = LynxMotion.reduced(MotionArea.Reactions)
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    // Pulse scale, kept apart from the press scale and multiplied with it when drawing.
    val pulse = remember { Animatable(1f) }
    var firstValue by remember { mutableStateOf(true) }

    // Runs on first composition and whenever count, selected or reduced changes. The first run
    // only snaps to 1 and clears firstValue, so the initial display does not pulse. Later changes,
    // such as count going from 3 to 4, jump to 1.15 and ease back to 1 over 220 ms, unless reduced
    // motion is on.
    LaunchedEffect(count, selected, reduced) {
        if (firstValue || reduced) {
            firstValue = false
            pulse.snapTo(1f)
        } else {
            pulse.snapTo(1.15f)
            pulse.animateTo(1f, LynxMotion.spec(220, MotionArea.Reactions))
        }
    }

    // Pressing shrinks the chip to 0.9, except under reduced motion.
    val pressScale by animateFloatAsState(
        targetValue = if (pressed && !reduced) 0.9f else 1f,
        animationSpec = LynxMotion.spec(180, MotionArea.Reactions),
        label = "reactionChipPress"
    )

    val background = if (selected) {
        MaterialTheme.colorScheme.primary.copy(alpha = 0.13f)
    } else {
        MaterialTheme.colorScheme.surface.copy(alpha = 0.38f)
    }

    Row(
        modifier = modifier
            .graphicsLayer {
                // The two scales combine: at the start of a pulse while pressed, 1.15 × 0.9 gives
                // 1.035.
                scaleX = pulse.value * pressScale
                scaleY = pulse.value * pressScale
            }
            .clip(CircleShape)
            .background(background)
            .clickable(
                interactionSource = source,
                indication = null,
                role = Role.Button,
                onClick = onClick
            )
            .padding(horizontal = 8.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(emoji, fontSize = 15.sp)
        // The count is shown as a plain integer, tinted with the primary color when selected.
        Text(
            text = count.toString(),
            color = if (selected) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
