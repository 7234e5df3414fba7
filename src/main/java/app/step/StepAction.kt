/*
 * Values that a StepData's actions list and current action take.
 */
package app.step

enum class StepAction {
    PHOTO_UPLOAD, API_CALL, DONE, CANCEL
}
