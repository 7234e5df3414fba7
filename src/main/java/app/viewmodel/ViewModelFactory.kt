package app.viewmodel

import androidx.lifecycle.J_2
import androidx.lifecycle.K_2

class ViewModelFactory(private vararg val initializers: ViewModelInitializer<*>) : K_2.b_2 {
    /**
     * Creates a new instance of the given `Class`.
     * <p>
     *
     * @param modelClass a `Class` whose instance is requested
     * @param extras     an extension of [CreationExtras] with additional information
     * required for creation of [J_2]
     * @return a newly created ViewModel
     */
    override fun <T : J_2> b(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: T? = null
        // every initializer registered for the class runs; the last one decides the result
        for (initializer in initializers) {
            // Exact class match; registrations for a superclass or subclass are not used.
            if (initializer.clazz == modelClass) {
                viewModel = initializer.initializer(extras) as? T
            }
        }

        if(viewModel == null) {
            // No match leaves the result null and raises IllegalArgumentException naming the
            // class.
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }

        return viewModel
    }
}
