package provider

fun interface ValueProvider {
    fun get(): Any?
}
