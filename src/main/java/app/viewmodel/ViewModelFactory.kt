package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private vararg val initializers: ViewModelInitializer<*>) : ViewModelProvider.Factory {
    /**
     * The real ViewModelProvider calls this form; it creates with [CreationExtras.EmptyExtras].
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = create(modelClass, CreationExtras.EmptyExtras)

    /**
     * Creates a new instance of the given `Class`.
     * <p>
     *
     * @param modelClass a `Class` whose instance is requested
     * @param extras     an extension of [CreationExtras] with additional information
     * required for creation of [ViewModel]
     * @return a newly created ViewModel
     */
    fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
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
