/*
 * The user is read once, at creation, and signing in afterwards does not repeat this login.
 */
package com.belnofen.topbyte.viewmodel

import androidx.lifecycle.ViewModel
import com.belnofen.topbyte.account.Services
import com.belnofen.topbyte.data.ApiRepository

/**
 * Logs in with the signed-in user, or as a guest, when created.
 */
class LoginViewModel : ViewModel() {
	val loginResponse = ApiRepository.loginWith(Services.LoginPage.currentUserInfo())
}
