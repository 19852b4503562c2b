/*
 * Decides at start-up whether to open MainActivity or LoginActivity. It first requests any listed
 * permission not yet granted, then pings the server. After a successful ping it reads the cached
 * credentials and, when both are present, logs in again to refill GlobalConfig's TOKEN, UID and
 * USER before opening MainActivity. Missing or rejected credentials lead to LoginActivity, and
 * rejected ones are cleared from Cache. Network errors keep the user here with a message and a
 * reload button that restarts at the ping.
 */
package com.braritro.pqb

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.braritro.pqb.config.GlobalConfig
import com.braritro.pqb.databinding.ActivitySplashBinding
import com.braritro.pqb.library.Api
import com.braritro.pqb.library.Cache
import com.braritro.pqb.library.Message
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SplashActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySplashBinding

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not compare it.
     */
    val REQUEST_ID_MULTIPLE_PERMISSIONS: Int = 1
    /**
     * Filled from Cache after a successful ping and read by checkLogin. Until then they stay
     * empty, which checkLogin treats as not logged in.
     */
    var username: String? = ""
    var password: String? = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Screen density factor, for instance 2.0 on a 320 dpi screen, kept in GlobalConfig for
        // later use.
        GlobalConfig.SCALE_DP = resources.displayMetrics.density

        binding.btnReload.setOnClickListener {
            this.checkConnection()
        }

        // When a permission is missing, checkPermissions requests it and returns false, so the
        // first ping waits for onRequestPermissionsResult.
        if (this.checkPermissions()) {
            this.checkConnection()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Continues whatever the user chose; grantResults are not examined.
        this.checkConnection()
    }

    fun checkPermissions(): Boolean {
        val permissions: Array<String> = arrayOf(
            Manifest.permission.INTERNET
        )

        // Collects only permissions not yet granted. When INTERNET is already granted the list
        // stays empty and the method returns true without prompting.
        val listPermissionsNeeded: MutableList<String> = ArrayList()
        for (i in permissions.indices) {
            val result = ContextCompat.checkSelfPermission(this, permissions[i])
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permissions[i])
            }
        }

        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)

            return false
        }

        return true
    }

    fun checkConnection() {
        // Puts the view back into its loading state, so a reload after an error starts clean.
        binding.message.text = ""
        binding.message.visibility = View.GONE
        binding.btnReload.visibility = View.GONE
        binding.loading.visibility = View.VISIBLE

        Api.http().ping()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe({ respon ->
                username = Cache(this).use { it.get(GlobalConfig.CACHE_AUTH_USERNAME) }
                password = Cache(this).use { it.get(GlobalConfig.CACHE_AUTH_PASSWORD) }

                // Any successful ping reply counts as reachable, and its content is not read. The
                // credentials are loaded first because checkLogin reads them from the fields.
                this.checkLogin()
            }, { error ->
                Message(this).show(GlobalConfig.MESSAGE_ERROR_CONNECTION)
                binding.message.text = GlobalConfig.MESSAGE_ERROR_CONNECTION
                binding.message.visibility = View.VISIBLE
                binding.btnReload.visibility = View.VISIBLE
                binding.loading.visibility = View.GONE
                Log.e("Debug888", error.message.toString())
            })
    }

    fun checkLogin() {
        binding.message.text = ""
        binding.message.visibility = View.GONE
        binding.btnReload.visibility = View.GONE
        binding.loading.visibility = View.VISIBLE

        // Both values must be non-empty. A null or empty value from Cache sends the user to
        // LoginActivity without a network call.
        if (!username.isNullOrEmpty() && !password.isNullOrEmpty()) {
            Api.http().login(username!!, password!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe({ respon ->
                    if (respon.success!!) {
                        // These are the same session fields LoginActivity fills; MainActivity
                        // builds its URL from TOKEN and UID.
                        GlobalConfig.TOKEN = respon.user!!.token.toString()
                        GlobalConfig.UID = respon.user!!.id.toString()
                        GlobalConfig.USER = respon.user

                        this.directMain()
                    } else {
                        // Rejected credentials are cleared, so the next start finds none and goes
                        // straight to the login screen.
                        Cache(this).use { it.clear(GlobalConfig.CACHE_AUTH) }

                        this.directLogin()
                    }
                }, { error ->
                    Message(this).show(GlobalConfig.MESSAGE_ERROR_CONNECTION)
                    // Unlike the ping failure, this shows the exception's own message. The reload
                    // button restarts at the ping, not at the login.
                    binding.message.text = error.message.toString()
                    binding.message.visibility = View.VISIBLE
                    binding.btnReload.visibility = View.VISIBLE
                    binding.loading.visibility = View.GONE
                    Log.e("Debug888", error.message.toString())
                })
        }
        else {
          this.directLogin()
        }
    }

    fun directMain() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing after starting the next activity keeps the splash screen out of the back
        // stack.
        this.finish()
    }

    fun directLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        this.finish()
    }
}
