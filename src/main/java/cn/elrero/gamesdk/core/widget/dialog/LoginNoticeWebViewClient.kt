/*
 * Handles navigation and SSL events for the notice WebView. Every http or https link stays inside
 * the same view, and any page with a certificate error is refused.
 */
package cn.elrero.gamesdk.core.widget.dialog

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

class LoginNoticeWebViewClient() : WebViewClient() {
    /**
     * Returns false on every path. For http(s) links after the first page whose hit type is known,
     * it also calls loadUrl directly.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            if (!view.canGoBack()) {
                return false
            }
            if (view.hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                return false
            }
            view.loadUrl(url)
        }
        return false
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Cancelling stops loading on any certificate error, and the user is never asked whether
        // to continue.
        handler?.cancel()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }
}
