/*
 * A marker interface with no methods, used only as a type.
 */
package metadata

interface MetadataListener
