package app.viewmodel

/**
 * Mutable [CreationExtras], starting with the elements of [initialExtras].
 */
class MutableExtras(initialExtras: CreationExtras = CreationExtras.EmptyExtras) : CreationExtras() {

    init {
        // Copies entries once; later changes to initialExtras are not seen here.
        extras.putAll(initialExtras.extras)
    }

    override operator fun get(key: Key): Any? = extras[key]

    operator fun set(key: Key, value: Any?) {
        extras[key] = value
    }

}
