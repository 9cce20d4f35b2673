/*
 * Turns the backend's JSON answers into objects whose fields are all read once, in their
 * constructors. GetConfigResponse builds the nested product and redirect objects from its two
 * sections, and OrderResponse stands alone. Keys read with get* are required and throw
 * JSONException when absent, so one product without an id fails the whole parse. Keys read with
 * opt* fall back to 0, false or an empty string.
 */
package api

import org.json.JSONObject

/**
 * The backend's config answer, read from its JSON.
 */
object Config {
	class LuckyConf(json: JSONObject) {
		val clientMin: Int = json.optInt("clientMin")
	}

	class Product(json: JSONObject) {
		val id: String = json.getString("id")
		val subType: String = json.optString("subType")
		val costTotal: String = json.getString("costTotal")
		val itemCount: Int = json.getInt("itemCount")
		/**
		 * optString gives an empty string for a missing key, and ifEmpty turns that, like a real
		 * empty string, into null.
		 */
		val itemDiscounts: String? = json.optString("itemDiscounts").ifEmpty { null }
		val luckyConf: LuckyConf? = json.optJSONObject("luckyConf")?.let { LuckyConf(it) }
	}

	class Products(json: JSONObject) {
		val coinList = list(json, "coinList")
		val followList = list(json, "followList")

		private fun list(json: JSONObject, key: String): List<Product> {
			val array = json.getJSONArray(key)
			return (0 until array.length()).map { Product(array.getJSONObject(it)) }
		}
	}

	class Redirect(json: JSONObject) {
		val url: String = json.optString("url")
		val title: String = json.optString("title")
		val desc: String = json.optString("desc")
		val iconUrl: String? = json.optString("iconUrl").ifEmpty { null }
	}

	class RedirectConfigs(json: JSONObject) {
		val iapRedirect: Redirect? = json.optJSONObject("iapRedirect")?.let { Redirect(it) }
		val bannerRedirect: Redirect? = json.optJSONObject("bannerRedirect")?.let { Redirect(it) }
	}

	class GetConfigResponse(json: JSONObject) {
		val products = Products(json.getJSONObject("products"))
		val redirectConfigs = RedirectConfigs(json.getJSONObject("redirectConfigs"))
		val bannerHidden: Boolean = json.optBoolean("bannerHidden")
	}

	/**
	 * The answer to an order or a free order: code 0 is success.
	 */
	class OrderResponse(json: JSONObject) {
		val code: Int = json.getInt("code")
		val message: String = json.getString("message")
	}
}
