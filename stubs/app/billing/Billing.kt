/*
 * Stand-in for the billing service behind the recharge: it takes no payment and answers unpaid.
 * Only a test's own call may set paid.
 */
package billing

import android.util.Log

object Billing {
	var paid = false

	fun recharge(productId: String?): Boolean {
		Log.i("Billing", "recharge $productId: paid $paid")
		return paid
	}
}
