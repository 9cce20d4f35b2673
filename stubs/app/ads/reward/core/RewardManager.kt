/*
 * Stand-in for the ad SDK's reward manager (offer wall and reward videos). It shows no ads: it is
 * ready unless a test says otherwise, and records and logs each call it gets.
 */
package ads.reward.core

import android.content.Context
import android.util.Log

object RewardManager {
	var ready = true
	val calls = mutableListOf<String>()

	private fun record(call: String) {
		calls += call
		Log.i("RewardManager", call)
	}

	fun isReady(): Boolean = ready

	fun isVideoReady(): Boolean = ready

	fun showOfferWall() = record("showOfferWall")

	fun playVideo(token: String?) = record("playVideo $token")

	fun trackSource(source: String) = record("trackSource $source")

	fun showRewardAd(context: Context) = record("showRewardAd")
}
