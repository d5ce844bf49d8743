/*
 * Names the stages an update download can report, including an error state.
 */
package com.ralronia.app

enum class UpdatePhase {
    IDLE,
    DOWNLOADING,
    VERIFYING,
    READY,
    INSTALLER,
    ERROR,
}
