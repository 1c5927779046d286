/*
 * The static launcher puts the title and URL into the intent; onCreate reads them, sets up the
 * WebView with JavaScript and DOM storage, and loads the URL if one was given. Back steps through
 * the page history before closing the screen, and the WebView is destroyed together with the
 * activity.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cytelix.piaoquanvideoplus.R

/**
 * Shows a web page (the protocols, rules) in a WebView under a title bar. An empty title is
 * replaced by the page's own title once it is known.
 */
class CommonWebViewActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_URL = "url"

        @JvmStatic
        fun launchActivity(context: Context?, title: String?, url: String?) {
            // A null context makes the call a no-op.
            context ?: return
            val intent = Intent(context, CommonWebViewActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url)
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_web_view)
        val titleText = findViewById<TextView>(R.id.common_web_title_text)
        val title = intent.getStringExtra(EXTRA_TITLE)
        titleText.text = title
        findViewById<android.view.View>(R.id.common_web_back).setOnClickListener { onBackPressed() }
        webView = findViewById(R.id.common_web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, pageTitle: String?) {
                // Checks the title captured from the intent, so a given title is never overwritten
                // by the page's own.
                if (title.isNullOrEmpty()) titleText.text = pageTitle
            }
        }
        // With no URL extra, nothing is loaded.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
