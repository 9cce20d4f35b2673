/*
 * Base for the Robolectric tests: each test gets a new BackendServer, with ApiRepository aimed at
 * it and the shared singletons reset. The helpers launch MainActivity, poll the main looper for
 * answers from IO threads, collect visible texts, sign a user in through the real sign-in page and
 * read the latest toast.
 */
package com.belnofen.topbyte

import ads.reward.core.RewardManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.belnofen.topbyte.account.AuthManager
import com.belnofen.topbyte.data.AccountManager
import com.belnofen.topbyte.data.ApiRepository
import com.blankj.utilcode.util.Utils
import com.onebyte.top.R
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import signin.SignInActivity
import java.time.Duration

/**
 * The host's part: the backend stand-in on a free local port, the app's base url pointed at it,
 * and the app launched as its launcher does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
	lateinit var backend: BackendServer

	@Before
	fun startBackend() {
		// A new process's utilcode would find this application; the test process holds the last one.
		Utils.init(RuntimeEnvironment.getApplication())
		backend = BackendServer()
		ApiRepository.baseUrl = backend.url
		// These singletons outlive a test in the shared process, so each is reset before the next
		// test.
		AuthManager.resetAuth()
		AccountManager.redirectConfigs = null
		RewardManager.ready = true
		RewardManager.calls.clear()
	}

	@After
	fun stopBackend() = backend.stop()

	fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

	/** Runs the main looper until what() answers, giving work on other threads time to finish. */
	fun <T : Any> waitFor(what: () -> T?): T {
		// Up to 300 rounds, each advancing the main looper by 20 ms and sleeping 10 ms of real
		// time so IO threads can deliver.
		repeat(300) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
			what()?.let { return it }
			Thread.sleep(10)
		}
		throw AssertionError("timed out")
	}

	/** The texts that the user sees under view. */
	fun texts(view: View): List<String> = when {
		// Hidden views and everything under them count for nothing; buttons and edit fields are
		// TextViews and count.
		!view.isShown -> emptyList()
		view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
		view is TextView -> listOf(view.text.toString())
		else -> emptyList()
	}

	/** Signs name in as a user does, once the start's guest login is done: the avatar opens the sign-in page. */
	fun signIn(activity: MainActivity, name: String) {
		// Waiting for the guest token first keeps the start's login answer from landing after this
		// sign-in.
		waitFor { AccountManager.token }
		activity.findViewById<View>(R.id.iv_avatar).performClick()
		// Robolectric only records started activities, so the recorded intent is built into a
		// SignInActivity here.
		val page = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
		// Relies on the sign-in layout: the name field first and the submit button second.
		val form = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
		(form.getChildAt(0) as EditText).setText(name)
		form.getChildAt(1).performClick()
		waitFor { page.isFinishing.takeIf { it } }
	}

	fun toast(): String? =
		ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
