/*
 * Collects the remote config default observers; the fallback starts out giving no values.
 */
package registry

import config.RemoteConfigObserver

object ObserverRegistry {

    // Features register their defaults here; MainActivity merges them after ads and billing.
    val observers = ArrayList<RemoteConfigObserver>()

    // Merged last, so its values win over every other default.
    var fallbackObserver = RemoteConfigObserver { emptyMap() }
}
