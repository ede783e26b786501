/*
 * A marker interface with no members.
 */
package fragment

interface FragmentListener
