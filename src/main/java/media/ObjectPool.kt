/*
 * Holds only the maximum size given at construction.
 */
package media

class ObjectPool(@JvmField val maxSize: Int)
