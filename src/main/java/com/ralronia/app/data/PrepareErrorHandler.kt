/*
 * A function object that forwards each error message to client.errorOnMain.
 */
package com.ralronia.app.data

internal class PrepareErrorHandler(private val client: WebRtcClient) : (String) -> Unit {
    override fun invoke(message: String) {
        client.errorOnMain(message)
    }
}
