/*
 * Every call goes through post, which sends a JSON body to baseUrl/path on the IO dispatcher and
 * parses the reply. config and loginWith also write shared state: redirect settings, the banner
 * flag, the token and the login LiveData. Readers of that state see defaults until the matching
 * call has answered.
 */
package com.belnofen.topbyte.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.Config.GetConfigResponse
import api.Config.OrderResponse
import api.Config.Product
import api.Config.RedirectConfigs
import api.Login.LoginResponse
import com.belnofen.topbyte.account.Services
import com.belnofen.topbyte.account.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * The backend client: JSON posted over HTTP. Each call answers null when the backend can't be
 * reached or answers nothing readable.
 */
object ApiRepository {
	/**
	 * The backend's address, on this machine unless the system property api.base names another.
	 */
	var baseUrl: String = System.getProperty("api.base", "http://localhost:8080")
	private var bannerHidden = false
	/**
	 * MainScope runs on the main thread, so loginWith can set LiveData values directly.
	 */
	private val scope = MainScope()

	fun token(): String? = AccountManager.token

	fun redirectConfigs(): RedirectConfigs? = AccountManager.redirectConfigs

	fun isBannerHidden(): Boolean = bannerHidden

	/**
	 * Only a parsed answer updates the stored settings; on failure the previous ones stay.
	 */
	suspend fun config(): GetConfigResponse? = post("config", JSONObject())?.let { GetConfigResponse(it) }?.also {
		AccountManager.redirectConfigs = it.redirectConfigs
		bannerHidden = it.bannerHidden
	}

	/**
	 * Logs in by the user's name, or as a guest for null, and stores the token and the answer.
	 * The call runs at once; the returned LiveData gets its answer, null when it fails.
	 */
	fun loginWith(user: UserInfo?): LiveData<LoginResponse?> = MutableLiveData<LoginResponse?>().also { result ->
		scope.launch {
			// JSONObject.put with a null value removes the key, so a guest posts an empty object.
			val response = post("login", JSONObject().put("name", user?.username()))?.let { LoginResponse(it) }
			if (response != null) {
				AccountManager.token = response.token
				// A guest login leaves any stored user as it is, while a named one stores the
				// answer's user, which may be null.
				if (user != null) {
					Services.LoginPage.user.value = response.userInfo()
				}
				Services.LoginPage.data.value = response
			}
			// Set on every outcome, so an observer always hears back.
			result.value = response
		}
	}

	suspend fun requestFreeOrder(): OrderResponse? =
		post("freeOrder", JSONObject().put("token", token()))?.let { OrderResponse(it) }

	suspend fun order(token: String, product: Product, user: UserInfo?, coupon: String?, source: String?): OrderResponse? =
		post("order", JSONObject().put("token", token).put("productId", product.id).put("name", user?.username())
			.put("coupon", coupon).put("source", source))?.let { OrderResponse(it) }

	private suspend fun post(path: String, body: JSONObject): JSONObject? = withContext(Dispatchers.IO) {
		try {
			val connection = URL("$baseUrl/$path").openConnection() as HttpURLConnection
			// Enabling output and writing the body makes the request a POST.
			connection.doOutput = true
			connection.outputStream.use { it.write(body.toString().toByteArray()) }
			// A status of 400 or above makes inputStream throw, as does an unreadable body, and
			// the catch turns both into null.
			JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
		} catch (e: Exception) {
			null
		}
	}
}
