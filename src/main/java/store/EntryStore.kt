/*
 * Declares a class with no members and no constructor parameters.
 */
package store

class EntryStore
