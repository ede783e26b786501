/*
 * ContextProvider is another name for factory.ValueFactory, the same type.
 */
package inject

typealias ContextProvider = factory.ValueFactory
