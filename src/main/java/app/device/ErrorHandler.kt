package app.device

/**
 * Status bar settings of the SDK's dialogs.
 */
object ErrorHandler {
    /** Whether the status bar uses the dark font, in which case dialogs keep the navigation bar clear. */
    var isStatusBarFont = false
}
