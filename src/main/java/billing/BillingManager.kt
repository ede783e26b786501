/*
 * Wraps the Play Billing client. It queries product details for ids taken from remote config,
 * keeps them in a state flow, and launches a purchase for the selected product, or the first one
 * found. Premium status is read from and written to PreferenceStore under is_premium, defaulting
 * to false. checkPurchases only hands its callback to an asynchronous purchase query. As a
 * RemoteConfigObserver it defaults both the product list and the selection to premium_lifetime.
 */
package billing

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import config.RemoteConfigManager
import config.RemoteConfigObserver
import handlers.PurchaseCheckCallback
import kotlinx.coroutines.flow.MutableStateFlow
import settings.PreferenceStore

class BillingManager(context: Context) : RemoteConfigObserver {

    val billingClient = BillingClient(context)
    // null until the store has answered a product query.
    val productDetails = MutableStateFlow<List<ProductDetails>?>(null)
    private val prefs = PreferenceStore.of(context)
    // Set from the purchases the store reports, and kept, so that a start reads the last answer
    // before the new check has come back.
    var premium: Boolean
        get() = prefs.getBoolean("is_premium", false)
        set(value) = prefs.edit().putBoolean("is_premium", value).apply()

    override fun defaultValues(): Map<String, Any> =
        mapOf("shop_product_ids" to "premium_lifetime", "shop_selected_product" to "premium_lifetime")

    fun isPremium() = premium

    fun checkPurchases(activity: Activity, callback: PurchaseCheckCallback) =
        billingClient.queryPurchasesAsync(callback)

    fun queryProducts() {
        // A list such as "a, b" becomes [a, b]; an empty string yields a single empty id.
        val ids = RemoteConfigManager.getString("shop_product_ids").split(',').map { it.trim() }
        // A non-OK response leaves the earlier list, or null, in place.
        billingClient.queryProductDetailsAsync(ids) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) productDetails.value = list
        }
    }

    fun selectedProduct(): ProductDetails? {
        val id = RemoteConfigManager.getString("shop_selected_product")
        return productDetails.value?.find { it.productId == id }
    }

    fun openPurchaseFlow(activity: Activity) {
        // With no match for the selected id it falls back to the first product; with no details
        // loaded yet it returns without doing anything.
        val product = selectedProduct() ?: productDetails.value?.firstOrNull() ?: return
        val result = billingClient.launchBillingFlow(activity, product)
        // A launch that is not OK shows the store's debug message as a short toast.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            Toast.makeText(activity, result.debugMessage, Toast.LENGTH_SHORT).show()
        }
    }
}
