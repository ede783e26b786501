/*
 * Starts with empty strings and both flags false; nothing here derives the flags from the strings,
 * so they are set separately.
 */
package consent

// The IAB TCF strings a consent platform stored, with the vendor's two flags read from them.
class ConsentData {
    @JvmField var purposeConsents = ""
    @JvmField var vendorConsents = ""
    @JvmField var vendorLegitimateInterests = ""
    @JvmField var purposeLegitimateInterests = ""
    @JvmField var hasVendorConsent = false
    @JvmField var hasVendorLegitimateInterest = false
}
