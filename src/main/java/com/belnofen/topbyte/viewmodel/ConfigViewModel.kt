/*
 * Fetches the config once, when the view model is created, and posts it to config. A failed fetch
 * leaves config without a value, so observers hear nothing.
 */
package com.belnofen.topbyte.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.Config.GetConfigResponse
import com.belnofen.topbyte.data.ApiRepository
import kotlinx.coroutines.launch

class ConfigViewModel : ViewModel() {
	val config = MutableLiveData<GetConfigResponse>()

	init {
		viewModelScope.launch {
			ApiRepository.config()?.let { config.value = it }
		}
	}
}
