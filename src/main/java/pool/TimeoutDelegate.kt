/*
 * Holds the TaskScheduler passed at construction.
 */
package pool

import scheduling.TaskScheduler

class TimeoutDelegate(@JvmField val scheduler: TaskScheduler)
