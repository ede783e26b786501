/*
 * A marker interface with no members of its own.
 */
package descriptors

interface Descriptor
