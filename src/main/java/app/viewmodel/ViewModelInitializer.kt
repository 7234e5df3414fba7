package app.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Simple pair of class and its initializer,
 * where [clazz] represents [ViewModel] class being initialized,
 * [initializer] represents a function to produce [ViewModel].
 */
class ViewModelInitializer<T : ViewModel>(val clazz: Class<T>, val initializer: (CreationExtras) -> T)
