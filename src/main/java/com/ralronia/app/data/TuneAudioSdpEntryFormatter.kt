package com.ralronia.app.data

/**
 * [joinToString] transform for audio SDP parameters: writes `key=value`, or the key alone when the value is blank.
 */
internal object TuneAudioSdpEntryFormatter : (Map.Entry<String, String>) -> CharSequence {
    /**
     * ("stereo", "1") gives stereo=1; ("flag", " ") gives flag alone.
     */
    override fun invoke(entry: Map.Entry<String, String>): CharSequence =
        if (entry.value.isBlank()) entry.key else "${entry.key}=${entry.value}"
}
