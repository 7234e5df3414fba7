package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

/**
 * Builder for a [ViewModelProvider.Factory] that creates view models from the initializers
 * registered for their classes.
 *
 * Use [build] method to have all the initializers.
 */
class ViewModelFactoryBuilder {
    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        // Duplicates are kept; the factory uses the last one added for a class.
        initializers += ViewModelInitializer(clazz.java, initializer)
    }

    /**
     * Copies the list; initializers added after build don't reach this factory.
     */
    fun build(): ViewModelProvider.Factory = ViewModelFactory(*initializers.toTypedArray())
}
