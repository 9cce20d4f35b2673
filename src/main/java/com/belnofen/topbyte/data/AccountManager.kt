/*
 * Holds the session token and the last redirect settings for the whole process; login only starts
 * the given intent.
 */
package com.belnofen.topbyte.data

import android.content.Intent
import api.Config.RedirectConfigs
import com.blankj.utilcode.util.ActivityUtils

object AccountManager {
	var token: String? = null
	var redirectConfigs: RedirectConfigs? = null

	fun login(intent: Intent) {
		ActivityUtils.startActivity(intent)
	}
}
