/*
 * Lists the products from the config response's followList, and a tapped row leads to a purchase
 * or the login page depending on AuthManager state. The adapter is created with the fragment and
 * outlives its views. onAttach fills it from the fragment-scoped ConfigViewModel, whose config
 * LiveData is observed with the fragment's own lifecycle, so the list is kept when the view is
 * recreated.
 */
package com.belnofen.topbyte.ui.fow

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.Config.GetConfigResponse
import api.Config.Product
import api.Login.LoginResponse
import com.belnofen.topbyte.account.AuthManager
import com.belnofen.topbyte.account.Services
import com.belnofen.topbyte.data.ApiRepository
import com.belnofen.topbyte.viewmodel.ConfigViewModel
import com.onebyte.top.R
import kotlinx.coroutines.launch

class GoldenFowFragment : BaseFragment() {

	private var configViewModel: ConfigViewModel? = null
	private val adapter = ProductAdapter()

	inner class ProductAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		inner class ProductViewHolder(private val parent: ViewGroup, view: View) : RecyclerView.ViewHolder(view)

		private val products = mutableListOf<Product>()

		override  fun onCreateViewHolder(
			parent: ViewGroup,
			viewType: Int
		): RecyclerView.ViewHolder {
			return ProductViewHolder(
				parent, LayoutInflater.from(parent.context).inflate(R.layout.item_golden_fow, parent, false)
			)
		}

		// Returns the live backing list, not a copy, so any caller that changes it must then
		// notify the adapter, as onAttach does.
		fun getProducts(): MutableList<Product> {
			return products
		}
		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			// The position is valid only as long as every change to products is followed by a
			// notify call.
			val item = products[position]
				holder.itemView.findViewById<TextView>(R.id.tv_golden_coins_count).text = item.costTotal
				// itemCount is converted to a string because an Int passed as text is treated as a
				// string resource id.
				holder.itemView.findViewById<TextView>(R.id.tv_golden_fow_count).text = item.itemCount.toString()
			holder.itemView.setOnClickListener {
				if(!AuthManager.hasSession() && !AuthManager.isLoggedIn()){
					purchaseProduct(item)
				}else{
					if(AuthManager.isLoggedIn()){
						openLoginPage()
					}else{
						ApiRepository.loginWith(Services.LoginPage.currentUserInfo()).observe(this@GoldenFowFragment, object : Observer<LoginResponse?> {
							override fun onChanged(loginResponse: LoginResponse?) {
								purchaseProduct(item)
							}
						})
					}
				}
			}
		}

		override fun getItemCount(): Int  = products.size
	}

	fun purchaseProduct(product: Product) {
		// Runs in lifecycleScope, so it is cancelled when the fragment is destroyed. With no token
		// nothing is ordered.
		lifecycleScope.launch {
			val token = ApiRepository.token() ?: return@launch
			purchaseProduct(token, product, Services.LoginPage.currentUserInfo(), null, null)
		}
	}

	companion object {
		fun newInstance(): GoldenFowFragment = GoldenFowFragment()
	}
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_golden_fow, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The same adapter instance is reattached each time the view is created, so rows come back
		// without waiting for a new config emission.
		view.findViewById<RecyclerView>(R.id.rv_golde_fow).layoutManager = LinearLayoutManager(context)
		view.findViewById<RecyclerView>(R.id.rv_golde_fow).adapter = adapter
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
			// Scoped to this fragment rather than the activity. If config is null, no observer is
			// registered and no products ever load.
			configViewModel = ViewModelProvider(this).get(ConfigViewModel::class.java)
			configViewModel?.apply {
				config?.observe(this@GoldenFowFragment, object : Observer<GetConfigResponse> {
					override fun onChanged(getConfigResponse: GetConfigResponse) {
						// Each emission replaces the whole list, so an empty followList clears all
						// rows. notifyDataSetChanged redraws every row because no per-item
						// difference is computed.
						adapter.getProducts().clear()
						adapter.getProducts().addAll(getConfigResponse.products.followList).let {
							adapter.notifyDataSetChanged()
						}

					}
				})
			}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
