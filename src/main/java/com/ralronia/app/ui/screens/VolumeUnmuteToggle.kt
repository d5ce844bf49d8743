/*
 * Switch callback that saves a Boolean setting. It copies the captured AppAppearance with one slot
 * changed and hands the result to AppAppearancePrefs.update.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.AppAppearance
import com.ralronia.app.data.AppAppearancePrefs

/**
 * The captured prefs supplies every unchanged value; edits made after construction are not seen
 * here.
 */
private class VolumeUnmuteToggle(private val prefs: AppAppearance) : Function1<Boolean, Unit> {
    // Only the 22nd constructor value changes; the others keep their current values.
    override fun invoke(p1: Boolean) {
        // Twenty-one values are copied through in constructor order, and p1 becomes the
        // twenty-second argument.
        AppAppearancePrefs.update(prefs.copy(prefs.component1(), prefs.component2(), prefs.component3(),
                prefs.component4(), prefs.component5(), prefs.component6(), prefs.component7(),
                prefs.component8(), prefs.component9(), prefs.component10(), prefs.component11(),
                prefs.component12(), prefs.component13(), prefs.component14(), prefs.component15(),
                prefs.component16(), prefs.component17(), prefs.component18(), prefs.component19(),
                prefs.component20(), prefs.component21(), p1), )
    }
}
