package app.viewmodel

abstract class CreationExtras internal constructor() {
    /**
     * Key for accessing an element in [CreationExtras].
     */
    interface Key

    /**
     * Subclasses read this map; MutableExtras fills its own from its initial extras.
     */
    internal val extras: MutableMap<Key, Any?> = mutableMapOf()

    /**
     * Returns elements associated with the given [key] or null if there is no such element.
     */
    abstract operator fun get(key: Key): Any?

    /**
     * Empty [CreationExtras].
     */
    object EmptyExtras : CreationExtras() {
        // Ignores the map and always returns null.
        override operator fun get(key: Key): Any? = null
    }
}
