package com.ralronia.app.ui.screens

/** Default content type of the lazy list items: none. */
private object NullContentType : (Any?) -> Nothing? {
    /**
     * A null type lets all these items reuse one another's compositions.
     */
    override fun invoke(item: Any?): Nothing? = null
}
