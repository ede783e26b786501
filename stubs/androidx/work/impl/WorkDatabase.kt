// Stand-in for AndroidX WorkManager: its database, which the app only wraps in a MultiTypeListener.
package androidx.work.impl

/**
 * This class is empty, with no Room database behind it, unlike WorkManager's.
 */
class WorkDatabase
