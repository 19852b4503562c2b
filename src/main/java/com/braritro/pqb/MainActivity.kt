/*
 * Opens a WebView on the server's token login page. The API key and the UID and TOKEN left in
 * GlobalConfig by a successful login are passed as query parameters.
 */
package com.braritro.pqb

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.braritro.pqb.config.GlobalConfig
import com.braritro.pqb.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val url = GlobalConfig.BASE_URL + "/login/token?key=" + GlobalConfig.API_KEY + "&uid=" + GlobalConfig.UID + "&token=" + GlobalConfig.TOKEN

        val webview: WebView = binding.webview
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webview.webViewClient = WebViewClient()
        webview.loadUrl(url)
        webview.settings.javaScriptEnabled = true
        webview.settings.setSupportZoom(true)
    }
}
