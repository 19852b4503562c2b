/*
 * Runs the splash, sign-in form and web app under Robolectric against a StubServer on the
 * loopback, over real HTTP. Each test resolves the lazy stub, which starts the server and points
 * GlobalConfig at it. It then resets the key, token and uid that GlobalConfig keeps between tests.
 * Replies arrive off the main thread, so tests wait with waitUntil and collect started activities
 * with opened.
 */
package com.braritro.pqb

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.braritro.pqb.config.GlobalConfig
import com.braritro.pqb.library.Api
import com.braritro.pqb.library.Cache
import java.net.HttpURLConnection
import java.net.URL
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** Splash, sign-in form, web app and the Api client, from the screen where the user starts, against stubs/StubServer. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    companion object {
        const val KEY = "test-key"
        const val USER = "budi"
        const val PASSWORD = "rahasia"

        /** One stub for the whole run: Api builds Retrofit once, with the API_URL it has then. */
        val stub by lazy {
            val port = StubServer(KEY, "7:$USER:budi@mail.test:$PASSWORD").start(0)
            GlobalConfig.BASE_URL = "http://localhost:$port"
            // The trailing slash lets ApiInterface's relative paths resolve to /api/mobile/ping
            // and /api/mobile/login, the paths the stub answers.
            GlobalConfig.API_URL = GlobalConfig.BASE_URL + "/api/mobile/"
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtStub() {
        // Reading the lazy value starts the stub on the first test and does nothing on later ones.
        stub
        GlobalConfig.API_KEY = KEY
        GlobalConfig.TOKEN = ""
        GlobalConfig.UID = ""
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Runs up to 500 rounds 20 ms apart, about ten seconds in all. Each round drains the main
        // looper so that callbacks posted from network threads have run before the condition is
        // read.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun opened(activity: Activity): Intent {
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // peekNextStartedActivity only looks, while nextStartedActivity removes the intent, so a
        // second opened call on the same activity waits for a new start.
        return shadowOf(activity).nextStartedActivity
    }

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun remember(username: String, password: String) {
        Cache(app).set(GlobalConfig.CACHE_AUTH_USERNAME, GlobalConfig.CACHE_AUTH, username)
        Cache(app).set(GlobalConfig.CACHE_AUTH_PASSWORD, GlobalConfig.CACHE_AUTH, password)
    }

    @Test
    fun connectionErrorShowsReloadThatTriesAgain() {
        // The stub answers any other key with 403, so the splash's calls fail and it shows the
        // connection error.
        GlobalConfig.API_KEY = "refused"
        val activity = splash()
        val message = activity.findViewById<TextView>(R.id.message)
        waitUntil { message.visibility == View.VISIBLE }
        assertEquals(GlobalConfig.MESSAGE_ERROR_CONNECTION, message.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading).visibility)
        val snackbar = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(GlobalConfig.MESSAGE_ERROR_CONNECTION, snackbar.text.toString())
        assertEquals(Color.YELLOW, snackbar.currentTextColor)

        GlobalConfig.API_KEY = KEY
        activity.findViewById<View>(R.id.btnReload).performClick()
        assertEquals(LoginActivity::class.java.name, opened(activity).component!!.className)
    }

    @Test
    fun rememberedCredentialsSignIn() {
        remember(USER, PASSWORD)
        assertEquals(MainActivity::class.java.name, opened(splash()).component!!.className)
        // 7 is the id from the stub's user line, and the token is the UUID the stub issued at this
        // login.
        assertEquals("7", GlobalConfig.UID)
        assertEquals("7", GlobalConfig.USER!!.id)
        assertTrue(GlobalConfig.TOKEN.isNotEmpty())

        remember(USER, "wrong")
        assertEquals(LoginActivity::class.java.name, opened(splash()).component!!.className)
        assertNull(Cache(app).get(GlobalConfig.CACHE_AUTH_USERNAME))
    }

    @Test
    fun signInForm() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val message = activity.findViewById<TextView>(R.id.message)
        val button = activity.findViewById<View>(R.id.btnLogin)
        button.performClick()
        assertEquals("Masukan Username / Email Anda", message.text.toString())
        activity.findViewById<EditText>(R.id.username).setText("budi@mail.test")
        button.performClick()
        assertEquals("Masukan Kata Kunci Anda", message.text.toString())

        remember(USER, "old")
        activity.findViewById<EditText>(R.id.password).setText("wrong")
        button.performClick()
        waitUntil { message.visibility == View.VISIBLE }
        assertEquals("Username atau Kata Kunci salah", message.text.toString())
        assertNull(Cache(app).get(GlobalConfig.CACHE_AUTH_PASSWORD))

        activity.findViewById<EditText>(R.id.password).setText(PASSWORD)
        button.performClick()
        // A successful login remembers the typed email as the username and returns to the splash,
        // which then signs in from the cache.
        assertEquals(SplashActivity::class.java.name, opened(activity).component!!.className)
        assertEquals("budi@mail.test", Cache(app).get(GlobalConfig.CACHE_AUTH_USERNAME))
        assertEquals(PASSWORD, Cache(app).get(GlobalConfig.CACHE_AUTH_PASSWORD))
        assertEquals(MainActivity::class.java.name, opened(splash()).component!!.className)
    }

    @Test
    fun webAppOpensWithTheSignedInToken() {
        remember(USER, PASSWORD)
        val intent = opened(splash())
        val webview = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            .findViewById<WebView>(R.id.webview)
        val url = shadowOf(webview).lastLoadedUrl
        // The web app opens BASE_URL/login/token with key, uid and token as query parameters,
        // which the stub checks against the token it issued to uid 7.
        assertEquals(GlobalConfig.BASE_URL + "/login/token?key=$KEY&uid=7&token=" + GlobalConfig.TOKEN, url)
        assertTrue(webview.settings.javaScriptEnabled)
        assertTrue(webview.settings.supportZoom())

        // A real request to the stub: the issued token shows a page for budi, while a changed
        // token for the same uid gets 403.
        val page = URL(url).openConnection() as HttpURLConnection
        assertTrue(page.inputStream.reader().readText().contains(USER))
        val forged = URL(url.replace(GlobalConfig.TOKEN, "forged")).openConnection() as HttpURLConnection
        assertEquals(403, forged.responseCode)
    }

    @Test
    fun apiSendsHeadersReadAtRequestTime() {
        Api.http()
        GlobalConfig.TOKEN = "token-1"
        GlobalConfig.UID = "7"
        val request = Request.Builder().url(GlobalConfig.API_URL + "ping").build()
        // Response.request() is the request after the client's application interceptors, so it
        // carries the headers they added; use closes the response.
        val sent = Api.getClient().callFactory().newCall(request).execute().use { it.request() }
        assertEquals(listOf(KEY, "token-1", "7"), listOf("key", "token", "uid").map { sent.header(it) })
    }
}
