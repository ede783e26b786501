/*
 * The states of a whole media download.
 */
package mediatask

enum class TaskState { PENDING, RUNNING, COMPLETED, FAILED }
