/*
 * Stand-in for the app's backend server: a small JDK HttpServer on a free port of this machine.
 * It serves the config from backend.json, logs users in by name or as guests with fresh tokens and
 * their flags, grants each account one free order and pays orders from the account's coins.
 * Every call is a POST of a JSON object, answered with a JSON object.
 */
package server

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID

class BackendServer(dataFile: File = File("stubs/server/backend.json")) {
	/** The data the answers come from; a test may change it before the app asks. */
	val data = JSONObject(dataFile.readText())
	private val accounts = HashMap<String, String>()
	private val coins = HashMap<String, Double>()
	private val freeOrders = HashSet<String>()
	private var guests = 0
	private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
	val url get() = "http://localhost:${server.address.port}"

	init {
		server.createContext("/") { exchange ->
			val body = JSONObject(exchange.requestBody.bufferedReader().readText().ifEmpty { "{}" })
			val answer = synchronized(this) { answer(exchange.requestURI.path.trim('/'), body) }
			val bytes = answer.toString().toByteArray()
			exchange.sendResponseHeaders(200, bytes.size.toLong())
			exchange.responseBody.use { it.write(bytes) }
		}
		server.start()
	}

	fun stop() = server.stop(0)

	private fun answer(call: String, body: JSONObject): JSONObject {
		if (call == "config") return data.getJSONObject("config")
		if (call == "login") return login(body.optString("name"))
		val account = accounts[body.optString("token")] ?: return reply(401, "Please log in again")
		return when (call) {
			"freeOrder" -> if (freeOrders.add(account)) reply(0, "Free followers are on the way") else
				reply(1, "You have already got your free followers")
			"order" -> order(account, body.optString("productId"))
			else -> reply(404, "Unknown call $call")
		}
	}

	private fun login(name: String): JSONObject {
		val user = data.getJSONObject("users").optJSONObject(name) ?: JSONObject()
		val account = name.ifEmpty { "guest-${++guests}" }
		val token = UUID.randomUUID().toString()
		accounts[token] = account
		coins.putIfAbsent(account, user.optDouble("coins", 0.0))
		return JSONObject().put("token", token).put("vip", user.optBoolean("vip"))
			.put("phone", user.optBoolean("phone")).put("freeFow", data.getBoolean("freeFollowers"))
			.put("user", if (name.isEmpty()) null else JSONObject().put("name", name)
				.put("avatar", user.optString("avatar")).put("verified", user.optBoolean("verified", true)))
	}

	private fun order(account: String, productId: String): JSONObject {
		val list = data.getJSONObject("config").getJSONObject("products").getJSONArray("followList")
		val product = (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull { it.getString("id") == productId }
			?: return reply(404, "Unknown product $productId")
		val cost = product.getString("costTotal").toDouble()
		val balance = coins.getValue(account)
		if (balance < cost) return reply(2, "Not enough coins")
		coins[account] = balance - cost
		return reply(0, "${product.getInt("itemCount")} followers ordered")
	}

	private fun reply(code: Int, message: String) = JSONObject().put("code", code).put("message", message)
}
