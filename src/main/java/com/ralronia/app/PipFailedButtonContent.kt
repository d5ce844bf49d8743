/*
 * Composable "OK" text button whose tap clears the activity's pipFailed flag; its action is built
 * anew on each recomposition.
 */
package com.ralronia.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
internal fun PipFailedButtonContent(
    activity: VideoPlayerActivity
) {
    TextButton(onClick = ClearPipFailedButtonAction(activity), content = { Text("OK") })
}
