/*
 * Passes a reward-ad request straight to RewardManager with the given context.
 */
package com.belnofen.topbyte.util

import ads.reward.core.RewardManager
import android.content.Context

object AdUtils {
	fun showRewardAd(context: Context) {
		RewardManager.showRewardAd(context)
	}
}
