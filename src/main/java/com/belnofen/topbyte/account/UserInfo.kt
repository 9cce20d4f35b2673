/*
 * Read-only user details: a name, an optional avatar url and a verified flag that defaults to
 * true.
 */
package com.belnofen.topbyte.account

class UserInfo(private val name: String, private val avatar: String? = null, private val verified: Boolean = true) {
	fun username(): String = name

	fun avatarUrl(): String? = avatar

	fun isVerified(): Boolean = verified
}
