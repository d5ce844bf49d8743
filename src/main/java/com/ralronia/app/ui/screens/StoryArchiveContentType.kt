package com.ralronia.app.ui.screens

// All archive tiles share the same (unspecified) content type.
internal object StoryArchiveContentType : (Any?) -> Nothing? {
    /**
     * A null content type lets every tile reuse any other tile's composition.
     */
    override fun invoke(value: Any?): Nothing? =
        null
}
