/*
 * Answers auth questions from shared state. A session is a non-empty token, so a guest has one,
 * while being logged in needs a signed-in user. The flags read the last login answer and are false
 * without one, and resetAuth clears all three.
 */
package com.belnofen.topbyte.account

import com.belnofen.topbyte.data.AccountManager

object AuthManager {
	fun isLoggedIn(): Boolean = Services.LoginPage.currentUserInfo() != null

	fun hasSession(): Boolean = !AccountManager.token.isNullOrEmpty()

	fun needsLogin(): Boolean = !hasSession()

	fun isVip(): Boolean = Services.LoginPage.data.value?.vip == true

	fun hasPhone(): Boolean = Services.LoginPage.data.value?.phone == true

	fun isFreeFowEnabled(): Boolean = Services.LoginPage.data.value?.freeFow == true

	fun resetAuth() {
		AccountManager.token = null
		Services.LoginPage.data.value = null
		Services.LoginPage.user.value = null
	}
}
