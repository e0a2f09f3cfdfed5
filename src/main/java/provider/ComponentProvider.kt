package provider

/**
 * A screen that builds its own component for the screens inside it.
 */
interface ComponentProvider<T> {
    fun getComponent(): T
}
