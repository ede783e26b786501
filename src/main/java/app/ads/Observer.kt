/*
 * Aliases the single-value provider interface in this package, so code here can name it Observer.
 */
package app.ads

typealias Observer = factory.ValueFactory
