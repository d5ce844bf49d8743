/*
 * Composable "OK" text button that sets the shared failed state back to false when tapped.
 */
package com.ralronia.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun FailedButtonContent(
    failed: MutableState<Boolean>
) {
    // remember keeps one action object across recompositions instead of building a new one each
    // time.
    TextButton(onClick = remember {
        ResetFailedButtonAction(failed)
    }, content = { Text("OK") })
}
