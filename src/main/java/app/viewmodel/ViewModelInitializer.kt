package app.viewmodel

import androidx.lifecycle.J_2

/**
 * Simple pair of class and its initializer,
 * where [clazz] represents [J_2] class being initialized,
 * [initializer] represents a function to produce [J_2].
 */
class ViewModelInitializer<T : J_2>(val clazz: Class<T>, val initializer: (CreationExtras) -> T)
