/*
 * Exposes the shared signed-in user LiveData unchanged, so every ProfileViewModel sees the value
 * Services.LoginPage holds.
 */
package com.belnofen.topbyte.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.belnofen.topbyte.account.Services
import com.belnofen.topbyte.account.UserInfo

class ProfileViewModel : ViewModel() {
	fun userInfo(): LiveData<UserInfo?> = Services.LoginPage.user
}
