package results

/**
 * What the step service posts to its handler when a step ends.
 */
class StepResult
