/*
 * The only idle player state; its version is always zero.
 */
package store

object IdleState : PlayerState(0)
