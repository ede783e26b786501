/*
 * A functional interface, so any lambda returning a possibly null value can act as a provider.
 */
package factory

// A provider of one value; inject.ContextProvider, provider.ValueProvider and app.ads.Observer are this type.
fun interface ValueFactory {
    fun get(): Any?
}
