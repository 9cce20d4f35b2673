/*
 * Shows the coin store: a list of coin products, a "lucky coin" banner, and buttons for an offer
 * wall and a reward video. The products come from a ConfigViewModel scoped to the activity. The
 * fragment observes it from onAttach and, on each emission, refills the adapter and sets up the
 * banner. Product rows and the banner use the same routing on click: a configured IAP redirect
 * goes first, then login and phone checks. The ad buttons check for an account token and for ad
 * readiness before handing off to RewardManager.
 */
package com.belnofen.topbyte.ui.fow

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.Config.Product
import com.blankj.utilcode.util.ToastUtils
import com.onebyte.top.R
import com.belnofen.topbyte.data.AccountManager
import com.belnofen.topbyte.data.ProductFilter
import com.belnofen.topbyte.account.AuthManager
import com.belnofen.topbyte.account.Services
import com.belnofen.topbyte.util.AdUtils
import com.belnofen.topbyte.util.BrowserLauncher
import com.belnofen.topbyte.util.TextEffects
import com.belnofen.topbyte.util.ViewEffects
import com.belnofen.topbyte.viewmodel.ConfigViewModel
import com.umeng.analytics.MobclickAgent
import ads.reward.core.RewardManager

class CoinStoreFragment : BaseFragment() {
    companion object Factory {
        fun create(): CoinStoreFragment = CoinStoreFragment()
    }

    /**
     * Created with the fragment and shared by the RecyclerView and the config observer, which
     * replaces its contents on every emission.
     */
    private val adapter = ProductAdapter()
    /**
     * Taken from the activity's ViewModelProvider, so this fragment sees the same config instance
     * as the activity and its other fragments.
     */
    private var viewModel: ConfigViewModel? = null

    private fun loadData() {
        onLoadData()
    }

    /**
     * The show_offer_wall event is logged only after the readiness check passes, so it counts
     * actual displays and not attempts.
     */
    private fun showOfferWall() {
        if (!RewardManager.isReady()) {
            ToastUtils.showShort("Please wait a minute")
            return
        }

        MobclickAgent.onEvent(context, "show_offer_wall", mapOf("at" to "coin_store"))

        RewardManager.showOfferWall()
    }

    fun onLoadData() {

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.coin_store_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rv: RecyclerView = requireView().findViewById(R.id.rv_coin_product_list)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter

        val ivWatchAd: Button = requireView().findViewById<Button>(R.id.iv_watch_ad)
        ViewEffects.scaleOnTouch(ivWatchAd)

        val btnOfferWall: Button = requireView().findViewById<Button>(R.id.btn_offer_wall)
        ViewEffects.scaleOnTouch(btnOfferWall)
        // click_offer_wall is logged before the token check, so clicks from users without a token
        // are also counted before being sent to onRechargeClick.
        btnOfferWall.setOnClickListener {
            MobclickAgent.onEvent(context, "click_offer_wall", mapOf("at" to "coin_store"))

            if (AccountManager.token.isNullOrEmpty()) {
                onRechargeClick()
                return@setOnClickListener
            }

            showOfferWall()
        }

        // Calls cl_reward_video's click listener, so the button and the layout share one path.
        // That listener is registered further down but runs only on a click.
        ivWatchAd.setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.cl_reward_video).callOnClick()
        }

        val clAd: ConstraintLayout = requireView().findViewById<ConstraintLayout>(R.id.cl_reward_video)

        // Unlike the offer wall, the token check comes before the click event here, so
        // click_reward_video is logged only for users with a token.
        clAd.setOnClickListener {
            if (AccountManager.token.isNullOrEmpty()) {
                onRechargeClick()
                return@setOnClickListener
            }

            MobclickAgent.onEvent(context, "click_reward_video", mapOf("at" to "coin_store"))

            if (!RewardManager.isVideoReady()) {
                ToastUtils.showShort("Please wait a minute")
                return@setOnClickListener
            }

            MobclickAgent.onEvent(context, "show_reward_video", mapOf("at" to "coin_store"))
            RewardManager.playVideo(AccountManager.token)

            // showRewardAd runs only while the fragment has a context; playVideo and trackSource
            // run either way.
            context?.let { AdUtils.showRewardAd(it) }

            RewardManager.trackSource("store")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        viewModel = activity?.let {
            ViewModelProvider(it).get(ConfigViewModel::class.java)
        }
        // Uses the fragment as lifecycle owner, and each new config clears and rebuilds the whole
        // list. Example: a coinList of three where one entry has a non-empty subType gives two
        // rows.
        viewModel?.config?.observe(this) {
            adapter.products.clear()
            adapter.products.addAll(it.products.coinList.filter {
                it.subType.isEmpty()
            })
            adapter.notifyDataSetChanged()

            // Set lucky coin
            val product = it.products.coinList.firstOrNull {
                ProductFilter.isLucky(it)
            }
            // With no lucky product, ll_luck keeps whatever visibility it already had, and no
            // click listener is set on it.
            if (product != null) {
                val llLuck: LinearLayout = requireView().findViewById<LinearLayout>(R.id.ll_luck)
                llLuck.visibility = View.VISIBLE

                val tvLuckyPrice: TextView = requireView().findViewById<TextView>(R.id.tv_lucky_price)
                // Plain concatenation, so a costTotal of 4.99 is shown as "$4.99".
                tvLuckyPrice.text = "$" + product.costTotal
                TextEffects.applyGradient(tvLuckyPrice)

                val tvMinCoinTip: TextView = requireView().findViewById<TextView>(R.id.tv_min_coin_tip)
                // If luckyConf is null, the safe call gives null and toString() turns it into the
                // text "null", which is what gets passed on.
                TextEffects.applyMinCoinTip(tvMinCoinTip, product.luckyConf?.clientMin.toString())

                llLuck.setOnClickListener {
                    MobclickAgent.onEvent(context, "click_luck_coins", mapOf("at" to "store_banner"))

                    // A redirect with a non-empty url takes priority. The dialog opens the browser
                    // only on its positive action, and no recharge flow runs.
                    val redirectConfig = AccountManager.redirectConfigs?.iapRedirect

                    if (null != redirectConfig && !redirectConfig.url.isNullOrEmpty()) {
                        RedirectDialog.newInstance(
                            this.parentFragmentManager, redirectConfig.title, redirectConfig.desc, false
                        ).setPositiveAction {
                            BrowserLauncher.open(context, redirectConfig.url)
                        }
                        return@setOnClickListener
                    }

                    // Logged in with a phone goes to onRechargeClick, logged in without a phone
                    // opens the login page, and not logged in goes to onRechargeClickNoLogin with
                    // this product.
                    if (AuthManager.isLoggedIn()) {
                        if (AuthManager.hasPhone()) {
                            onRechargeClick()
                        } else {
                            AccountManager.login(Services.LoginPage.intent())
                        }
                    } else {
                        onRechargeClickNoLogin(product)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * An inner class so that row clicks can reach the fragment's context, parentFragmentManager
     * and recharge methods.
     */
    inner class ProductAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val products: MutableList<Product> = mutableListOf()

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return ProductViewHolder(
                parent,
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coin_product_list_list, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val product = products[position]

            // Views are looked up with findViewById on every bind because the holder caches none.
            val tvCoinsCount: TextView = holder.itemView.findViewById<TextView>(R.id.tv_coins_count)
            val tvPrice: TextView = holder.itemView.findViewById<TextView>(R.id.tv_price)
            tvCoinsCount.text = product.itemCount.toString()
            tvPrice.text = "$" + product.costTotal

            val discount = product.itemDiscounts

            val tvDiscount: TextView = holder.itemView.findViewById<TextView>(R.id.tv_discount)
            // The text below is set in both cases. An itemDiscounts of "20" gives "20% OFF", and a
            // null or empty value is hidden.
            if (!discount.isNullOrEmpty()) {
                tvDiscount.visibility = View.VISIBLE
            } else {
                tvDiscount.visibility = View.GONE
            }

            tvDiscount.text = product.itemDiscounts + "% OFF"

            // Reassigned on every bind, so a recycled row always captures the product at its
            // current position.
            holder.itemView.setOnClickListener {
                // Only the price is sent with click_iap, not the coin count.
                MobclickAgent.onEvent(context, "click_iap", mapOf(
                    "price" to product.costTotal
                ))

                val redirectConfig = AccountManager.redirectConfigs?.iapRedirect

                if (null != redirectConfig && !redirectConfig.url.isNullOrEmpty()) {
                    RedirectDialog.newInstance(
                        this@CoinStoreFragment.parentFragmentManager,
                        redirectConfig.title, redirectConfig.desc, false
                    ).setPositiveAction {
                        // Here the browser is opened only while the fragment still has a context.
                        context?.let { it1 -> BrowserLauncher.open(it1, redirectConfig.url) }
                    }
                    return@setOnClickListener
                }

                if (AuthManager.isLoggedIn()) {
                    if (AuthManager.hasPhone()) {
                        onRechargeClick()
                    } else {
                        AccountManager.login(Services.LoginPage.intent())
                    }
                } else {
                    onRechargeClickNoLogin(product)
                }
            }
        }

        override fun getItemCount(): Int {
            return products.size
        }

    }

    /**
     * Keeps the parent group but no child views, so onBindViewHolder looks them up itself.
     */
    internal class ProductViewHolder(val group: ViewGroup, view: View) :
        RecyclerView.ViewHolder(view) {

    }

}
