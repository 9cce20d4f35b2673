/*
 * Stand-in for the sign-in page: a name field and a button that signs that name in and closes.
 * An empty name is refused with a message.
 */
package signin

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.belnofen.topbyte.account.UserInfo
import com.belnofen.topbyte.data.ApiRepository
import com.blankj.utilcode.util.ToastUtils
import com.onebyte.top.R

class SignInActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val name = EditText(this).apply { setHint(R.string.sign_in_name) }
		val button = Button(this).apply { setText(R.string.sign_in) }
		setContentView(LinearLayout(this).apply {
			orientation = LinearLayout.VERTICAL
			addView(name)
			addView(button)
		})
		button.setOnClickListener {
			val text = name.text.toString().trim()
			if (text.isEmpty()) {
				ToastUtils.showShort(R.string.sign_in_empty)
			} else {
				ApiRepository.loginWith(UserInfo(text)).observe(this) { finish() }
			}
		}
	}
}
