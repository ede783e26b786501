/*
 * An ArrayList of Ints, created with the given initial capacity.
 */
package common

class IntCollector(capacity: Int) : ArrayList<Int>(capacity)
