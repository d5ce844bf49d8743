/*
 * Takes a file and an integer and does nothing with either.
 */
package com.ralronia.app.ui.screens

import java.io.File

private object ChatScreenFileIgnore : (File, Int) -> Unit {
    override fun invoke(file: File, value: Int) = Unit
}
