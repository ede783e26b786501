/*
 * Holds one shared consent-information object and one set of request parameters, both created when
 * the object is first used.
 */
package consent

import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters

object ConsentManager {
    val consentInformation = ConsentInformation()
    val consentRequestParams = ConsentRequestParameters()
}
