package factory

interface ValueFactory {
    fun get(): Any?
}
