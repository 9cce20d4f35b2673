/*
 * Opens url in whichever app handles ACTION_VIEW; a null context makes it do nothing.
 */
package com.belnofen.topbyte.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object BrowserLauncher {
	fun open(context: Context?, url: String) {
		context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
	}
}
