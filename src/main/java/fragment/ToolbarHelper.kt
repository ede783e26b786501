/*
 * A marker interface that declares no members.
 */
package fragment

interface ToolbarHelper
