/*
 * MenuModel is another name for MenuBuilder; the two are the same type.
 */
package menu

typealias MenuModel = MenuBuilder
