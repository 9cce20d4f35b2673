/*
 * Actions the store and follower screens get by subclassing. Recharge runs Billing.recharge, with
 * or without a product id, and toasts paid or unpaid. purchaseProduct posts an order from a
 * coroutine and toasts the backend's message, or an unreachable notice when the call gave null.
 */
package com.belnofen.topbyte.ui.fow

import androidx.fragment.app.Fragment
import api.Config.Product
import billing.Billing
import com.belnofen.topbyte.account.DialogHelper
import com.belnofen.topbyte.account.Services
import com.belnofen.topbyte.account.UserInfo
import com.belnofen.topbyte.data.AccountManager
import com.belnofen.topbyte.data.ApiRepository
import com.blankj.utilcode.util.ToastUtils
import com.onebyte.top.R

/**
 * What the store and follower screens share: login, recharge, the VIP dialog and orders.
 */
open class BaseFragment : Fragment() {
	fun openLoginPage() {
		AccountManager.login(Services.LoginPage.intent())
	}

	fun onRechargeClick() {
		recharge(null)
	}

	fun onRechargeClickNoLogin(product: Product) {
		recharge(product.id)
	}

	private fun recharge(productId: String?) {
		ToastUtils.showShort(if (Billing.recharge(productId)) R.string.recharge_paid else R.string.recharge_unpaid)
	}

	fun showVipDialog() {
		// Does nothing while the fragment has no activity.
		activity?.let { DialogHelper.showDialog(it) }
	}

	suspend fun purchaseProduct(token: String, product: Product, user: UserInfo?, coupon: String?, source: String?) {
		val response = ApiRepository.order(token, product, user, coupon, source)
		// getString needs the fragment still attached when the order returns.
		ToastUtils.showShort(response?.message ?: getString(R.string.backend_unreachable))
	}
}
