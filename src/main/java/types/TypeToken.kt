/*
 * Keeps a raw Class next to a type parameter T, which exists only at compile time.
 */
package types

class TypeToken<T>(@JvmField val rawType: Class<*>)
