package ch.abacus.docscan.ux.zoom

import android.content.Context
import android.webkit.JavascriptInterface
import android.widget.Toast

class WebAppInterface(var mContext: Context) {
    /**
     * Show a toast from the web page
     */
    @JavascriptInterface
    fun showToast(toast: String) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show()
    }

}
