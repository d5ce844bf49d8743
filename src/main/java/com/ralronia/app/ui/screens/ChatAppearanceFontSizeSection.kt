/*
 * Renders the chat text-size and bubble-width controls as a stateless section. It reads the
 * current ChatAppearance and reports every edit through onChange as a modified copy, never
 * changing anything itself. Which choice is marked, and where the slider sits, follow whatever
 * appearance the caller passes back.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ChatAppearance
import com.ralronia.app.data.LynxLocale

/**
 * Both constructor values are fixed for each instance, so the caller must supply a section built
 * with the updated appearance before a change can show on screen.
 */
internal class ChatAppearanceFontSizeSection(
    private val appearance: ChatAppearance,
    private val onChange: (ChatAppearance) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Text(
            LynxLocale.tr("Размер текста", "Text size"),
            modifier = Modifier.padding(top = 4.dp, bottom = 4.dp),
            fontWeight = FontWeight.SemiBold,
        )
        // Selection uses exact float equality. A stored fontSp other than 14, 16 or 19 (for
        // example 15f) leaves none of the three choices marked.
        AppearanceChoice(
            LynxLocale.tr("Мелкий", "Small"),
            selected = appearance.fontSp == 14f,
            onClick = { onChange(appearance.copy(fontSp = 14f)) },
        )
        AppearanceChoice(
            LynxLocale.tr("Обычный", "Default"),
            selected = appearance.fontSp == 16f,
            onClick = { onChange(appearance.copy(fontSp = 16f)) },
        )
        AppearanceChoice(
            LynxLocale.tr("Крупный", "Large"),
            selected = appearance.fontSp == 19f,
            onClick = { onChange(appearance.copy(fontSp = 19f)) },
        )
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colorScheme.outlineVariant,
        )
        Text(
            LynxLocale.tr("Максимальная ширина пузырьков", "Maximum bubble width"),
            fontWeight = FontWeight.SemiBold,
        )
        // No steps are set, so the slider reports continuous values. onChange can fire many times
        // during one drag, each time with a full copy carrying a fraction between 0.62 and 0.88.
        Slider(
            value = appearance.bubbleWidthFraction,
            onValueChange = { onChange(appearance.copy(bubbleWidthFraction = it)) },
            valueRange = 0.62f..0.88f,
        )
    }
}
