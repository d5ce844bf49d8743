/*
 * Maps font ids to Compose font families. The options list pairs each id with a display label, and
 * family() turns an id into a FontFamily through the private families map. Any id without a map
 * entry falls back to the platform sans-serif family. That includes "system", which is listed in
 * options but has no entry in families.
 */
package com.ralronia.app.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.ralronia.app.R

object LynxFonts {
    /**
     * Id-to-label pairs in display order. An id selects a bundled font only if it is also a key in
     * families; otherwise it resolves to the fallback.
     */
    val options: List<Pair<String, String>> = listOf(
        "system" to "Системный",
        "inter" to "Inter",
        "manrope" to "Manrope",
        "onest" to "Onest",
        "golostext" to "Golos Text",
        "rubik" to "Rubik",
        "nunito" to "Nunito",
        "opensans" to "Open Sans",
        "notosans" to "Noto Sans"
    )

    /**
     * Each family holds three bundled resources, at weights 400, 500 and 700. For any other
     * requested weight, Compose picks the closest of these, so a W600 request resolves to the W700
     * file.
     */
    private val families: Map<String, FontFamily> = mapOf(
        "inter" to FontFamily(
            Font(R.font.lynx_inter_400, weight = FontWeight.W400),
            Font(R.font.lynx_inter_500, weight = FontWeight.W500),
            Font(R.font.lynx_inter_700, weight = FontWeight.W700)
        ),
        "manrope" to FontFamily(
            Font(R.font.lynx_manrope_400, weight = FontWeight.W400),
            Font(R.font.lynx_manrope_500, weight = FontWeight.W500),
            Font(R.font.lynx_manrope_700, weight = FontWeight.W700)
        ),
        "onest" to FontFamily(
            Font(R.font.lynx_onest_400, weight = FontWeight.W400),
            Font(R.font.lynx_onest_500, weight = FontWeight.W500),
            Font(R.font.lynx_onest_700, weight = FontWeight.W700)
        ),
        "golostext" to FontFamily(
            Font(R.font.lynx_golostext_400, weight = FontWeight.W400),
            Font(R.font.lynx_golostext_500, weight = FontWeight.W500),
            Font(R.font.lynx_golostext_700, weight = FontWeight.W700)
        ),
        "rubik" to FontFamily(
            Font(R.font.lynx_rubik_400, weight = FontWeight.W400),
            Font(R.font.lynx_rubik_500, weight = FontWeight.W500),
            Font(R.font.lynx_rubik_700, weight = FontWeight.W700)
        ),
        "nunito" to FontFamily(
            Font(R.font.lynx_nunito_400, weight = FontWeight.W400),
            Font(R.font.lynx_nunito_500, weight = FontWeight.W500),
            Font(R.font.lynx_nunito_700, weight = FontWeight.W700)
        ),
        "opensans" to FontFamily(
            Font(R.font.lynx_opensans_400, weight = FontWeight.W400),
            Font(R.font.lynx_opensans_500, weight = FontWeight.W500),
            Font(R.font.lynx_opensans_700, weight = FontWeight.W700)
        ),
        "notosans" to FontFamily(
            Font(R.font.lynx_notosans_400, weight = FontWeight.W400),
            Font(R.font.lynx_notosans_500, weight = FontWeight.W500),
            Font(R.font.lynx_notosans_700, weight = FontWeight.W700)
        )
    )

    /**
     * Lookup uses the exact key, so "Inter" with a capital letter, "system" or any unknown id all
     * return FontFamily.SansSerif.
     */
    fun family(id: String): FontFamily = families[id] ?: FontFamily.SansSerif
}
