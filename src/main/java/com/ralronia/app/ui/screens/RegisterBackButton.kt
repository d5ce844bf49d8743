package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralronia.app.data.RegistrationSettingsDto
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.icons.LynxIcons

/**
 * The click lambda is rebuilt only when settings or onBack change. step and verificationToken are
 * state holders, so their values are read at click time.
 */
@Composable
internal fun RegisterBackButton(
    settings: RegistrationSettingsDto,
    onBack: () -> Unit,
    step: MutableState<RegisterStep>,
    verificationToken: MutableState<String>,
) {
    LynxIconButton(onClick = remember(settings, onBack) { { back(settings, onBack, step, verificationToken) } }, icon = { Icon(LynxIcons.Outlined.arrowBack, contentDescription = null) })
}

/**
 * One step back: the code step returns to the identity step, and so does the profile step when
 * an identity can be confirmed here (its token is dropped); otherwise the route is left.
 */
private fun back(
    settings: RegistrationSettingsDto,
    onBack: () -> Unit,
    step: MutableState<RegisterStep>,
    verificationToken: MutableState<String>,
) {
    val identityOffered = settings.email_available || settings.phone_available
    when {
        step.value == RegisterStep.CODE -> step.value = RegisterStep.IDENTITY
        step.value == RegisterStep.PROFILE && identityOffered -> {
            verificationToken.value = ""
            step.value = RegisterStep.IDENTITY
        }
        else -> onBack()
    }
}
