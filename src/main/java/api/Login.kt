/*
 * Reads a login answer: the token is required and absent flags read false. A user object, when
 * present, must have a name and becomes a UserInfo, with an empty avatar giving null.
 */
package api

import com.belnofen.topbyte.account.UserInfo
import org.json.JSONObject

object Login {
	/**
	 * A login answer: the token and the user's flags. A guest has no user.
	 */
	class LoginResponse(json: JSONObject) {
		val token: String = json.getString("token")
		val vip: Boolean = json.optBoolean("vip")
		val phone: Boolean = json.optBoolean("phone")
		val freeFow: Boolean = json.optBoolean("freeFow")
		private val user = json.optJSONObject("user")?.let {
			UserInfo(it.getString("name"), it.optString("avatar").ifEmpty { null }, it.optBoolean("verified"))
		}

		fun userInfo(): UserInfo? = user
	}
}
