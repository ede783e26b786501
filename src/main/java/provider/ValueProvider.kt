/*
 * ValueProvider is another name for factory.ValueFactory, the same type.
 */
package provider

typealias ValueProvider = factory.ValueFactory
