package viewmodel

import androidx.lifecycle.ViewModel

/**
 * The view model of the SDK's web view screen.
 */
class ApiServiceViewModel : ViewModel()
