package ch.abacus.android.deepscan.views

/**
 * Codes shared by the new-item dialog and the dialogs it opens.
 */
object DeepBoxConstants {
    /**
     * Permission type passed to UIUtils.showPermissionDeniedDialog for the microphone.
     */
    const val TYPE_PERMISSION_RECORD_AUDIO = 1
}
