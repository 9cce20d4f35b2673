/*
 * Holds shared login state in LiveData, which AuthManager.resetAuth also clears. userData hands
 * out the answer read-only, and intent builds the SignInActivity intent on the application
 * context.
 */
package com.belnofen.topbyte.account

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.Login.LoginResponse
import com.blankj.utilcode.util.Utils
import signin.SignInActivity

object Services {
	/**
	 * The signed-in user and the last login answer; ApiRepository.loginWith fills both.
	 */
	object LoginPage {
		val user = MutableLiveData<UserInfo?>()
		val data = MutableLiveData<LoginResponse?>()

		fun intent(): Intent = Intent(Utils.getApp(), SignInActivity::class.java)

		fun currentUserInfo(): UserInfo? = user.value

		fun userData(): LiveData<LoginResponse?> = data
	}
}
