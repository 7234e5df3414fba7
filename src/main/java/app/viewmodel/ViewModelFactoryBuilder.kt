package app.viewmodel

import androidx.lifecycle.J_2
import androidx.lifecycle.K_2
import kotlin.reflect.KClass

/**
 * Builder for a [K_2.b_2] that creates view models from the initializers
 * registered for their classes.
 *
 * Use [build] method to have all the initializers.
 */
class ViewModelFactoryBuilder {
    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    fun <T : J_2> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        // Duplicates are kept; the factory uses the last one added for a class.
        initializers += ViewModelInitializer(clazz.java, initializer)
    }

    /**
     * Copies the list; initializers added after build don't reach this factory.
     */
    fun build(): K_2.b_2 = ViewModelFactory(*initializers.toTypedArray())
}
