/*
 * Collects a username and password, checks that both are filled in, and sends them to the login
 * call of Api. A successful response fills the shared GlobalConfig session fields and stores both
 * credentials in Cache under the CACHE_AUTH group. It then restarts the flow at SplashActivity,
 * which reads those cached values to log in again. A failed response clears that group and shows
 * the server's message.
 */
package com.braritro.pqb

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.braritro.pqb.config.GlobalConfig
import com.braritro.pqb.databinding.ActivityLoginBinding
import com.braritro.pqb.library.Api
import com.braritro.pqb.library.Cache
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LoginActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLoginBinding

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        hideMessage()

        Log.d("Debug888", "LOGIN ACTIVITY")

        // Username is checked before password, so when both are empty only the username prompt
        // appears.
        binding.btnLogin.setOnClickListener {
            val username = binding.username.text.toString()
            val password = binding.password.text.toString()

            if (username.isEmpty()) {
                showMessage("Masukan Username / Email Anda")
            } else if (password.isEmpty()) {
                showMessage("Masukan Kata Kunci Anda")
            } else {
                checkLogin(username, password)
            }
        }
    }

    fun checkLogin(username: String, password: String) {
        // Clears any earlier message so the message area shows only the outcome of this attempt.
        hideMessage()

        // The request runs on a new thread while both callbacks come back on the main thread,
        // which lets them update the views.
        Api.http().login(username, password)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe({ respon ->
                if (respon.success!!) {
                    GlobalConfig.TOKEN = respon.user!!.token.toString()
                    GlobalConfig.UID = respon.user!!.id.toString()
                    GlobalConfig.USER = respon.user

                    // Each credential goes through its own Cache instance, closed by use. Both
                    // share the CACHE_AUTH group, so the failure branch can remove them together.
                    Cache(this).use { it.set(GlobalConfig.CACHE_AUTH_USERNAME, GlobalConfig.CACHE_AUTH, username) }
                    Cache(this).use { it.set(GlobalConfig.CACHE_AUTH_PASSWORD, GlobalConfig.CACHE_AUTH, password) }

                    directMain()
                }
                else {
                    Cache(this).use { it.clear(GlobalConfig.CACHE_AUTH) }
                    showMessage(respon.message)
                }
            }, { error ->
                showMessage(GlobalConfig.MESSAGE_ERROR_CONNECTION)
                Log.e("Debug888", error.message.toString())

            })
    }

    fun showMessage(msg: String?) {
        binding.message.text = msg
        binding.message.visibility = View.VISIBLE
    }

    fun hideMessage() {
        binding.message.visibility = View.GONE
    }

    fun directMain() {
        // finishAffinity closes this activity and those below it in the task before SplashActivity
        // starts, so Back cannot return to the login form.
        this.finishAffinity()

        val intent = Intent(this, SplashActivity::class.java)
        startActivity(intent)
    }
}
