/*
 * The two outcomes a transfer can end with: completed normally, or ended by an error.
 */
package cause

enum class EndReason { COMPLETED, ERROR }
