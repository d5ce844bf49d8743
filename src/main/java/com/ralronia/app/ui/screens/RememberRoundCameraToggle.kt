/*
 * Switch callback that persists its Boolean. It copies the captured AppAppearance with one slot
 * replaced and passes the copy to AppAppearancePrefs.update.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.AppAppearance
import com.ralronia.app.data.AppAppearancePrefs

private class RememberRoundCameraToggle(private val prefs: AppAppearance) : Function1<Boolean, Unit> {
    // Only the 17th constructor value changes; the others keep their current values.
    override fun invoke(p1: Boolean) {
        // Sixteen values are passed back as they are, in order; p1 follows as the seventeenth
        // argument, so the argument count must match.
        AppAppearancePrefs.update(prefs.copy(prefs.component1(), prefs.component2(), prefs.component3(),
                prefs.component4(), prefs.component5(), prefs.component6(), prefs.component7(),
                prefs.component8(), prefs.component9(), prefs.component10(), prefs.component11(),
                prefs.component12(), prefs.component13(), prefs.component14(), prefs.component15(),
                prefs.component16(), p1), )
    }
}
