/*
 * The states that one URL's download moves through.
 */
package mediatask

enum class ItemState { PENDING, RUNNING, COMPLETED, FAILED }
