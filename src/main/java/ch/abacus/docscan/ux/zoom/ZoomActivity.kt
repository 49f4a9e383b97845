/*
 * Shows one scanned page full screen and lets the user switch between a zoomable image and the
 * page's stored OCR HTML in a WebView. The page id arrives in the intent built by createIntent.
 * onCreate hands it to the view model, then initializeView binds the buttons, renders the image
 * into the PhotoView and starts in image mode. The WebView is configured and reloaded each time
 * the OCR button is pressed.
 */
package ch.abacus.docscan.ux.zoom

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.webkit.WebViewAssetLoader
import ch.abacus.docscan.R
import ch.abacus.docscan.model.structure.ScanPage
import com.github.chrisbanes.photoview.PhotoView

class ZoomActivity : AppCompatActivity() {
    companion object {
        const val SCAN_PAGE_GUID = "SCAN_PAGE_GUID"

        const val TAG = "ZoomActivity"

        fun createIntent(context: Context, scanPageGuid: String): Intent {
            return Intent(context, ZoomActivity::class.java).apply {
                putExtra(SCAN_PAGE_GUID, scanPageGuid)
            }
        }
    }

    private lateinit var pageGuid: String
    lateinit var webView: WebView

    private lateinit var zoomActivityViewModel: ZoomActivityViewModel

    private lateinit var imageView: PhotoView
    private lateinit var buttonImage: Button
    private lateinit var buttonOcr: Button

    var scanPage: ScanPage? = null

    private var fgHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the activity is started without this extra, which createIntent always sets.
        pageGuid = intent.getStringExtra(SCAN_PAGE_GUID)!!

        setContentView(R.layout.activity_zoom)
        fgHandler = Handler(mainLooper)
        // Setting scanPageGuid makes the view model create its page live data for this id.
        zoomActivityViewModel = ViewModelProviders.of(this).get(ZoomActivityViewModel::class.java).apply {
            scanPageGuid = this@ZoomActivity.pageGuid
        }

        initializeView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // Remote WebView debugging is turned on only for debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // JavaScript runs, but file and content URLs are refused, so local assets reach the page
        // only through the asset loader below.
        webView.settings.apply {
            javaScriptEnabled = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            allowFileAccess = false
            @Suppress("DEPRECATION")
            allowContentAccess = false
        }

        webView.webChromeClient = WebChromeClient()

        val assetLoader = WebViewAssetLoader.Builder()
            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(this))
            .build()

        // Both overloads pass requests to the asset loader, which answers paths under its domain's
        // /assets/ and returns null for everything else, letting the WebView load those normally;
        // the deprecated overload serves older API levels.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                assetLoader.shouldInterceptRequest(request.url)

            @Suppress("DEPRECATION")
            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? =
                assetLoader.shouldInterceptRequest(Uri.parse(url))
        }

        // The base URL places the HTML on the asset loader's https origin, so relative links
        // resolve under assets/files/. When no HTML is stored, nothing is loaded.
        OcrHtmlStore.ocrHtmlForScanPage(pageGuid, this)?.let {
            webView.loadDataWithBaseURL(
                "https://${WebViewAssetLoader.DEFAULT_DOMAIN}/assets/files/", it, "text/html", "UTF-8", null
            )
        }
    }

    private fun switchView(ocrView: Boolean) {
        // In either mode the selected button is disabled and fully opaque, while the other stays
        // clickable at half opacity.
        if (ocrView) {
            initWebView()
            buttonOcr.isClickable = false
            buttonOcr.alpha = 1f
            buttonImage.isClickable = true
            buttonImage.alpha = 0.5f
            webView.visibility = View.VISIBLE
            imageView.visibility = View.INVISIBLE
        } else {
            buttonImage.isClickable = false
            buttonImage.alpha = 1f
            buttonOcr.isClickable = true
            buttonOcr.alpha = 0.5f
            webView.visibility = View.INVISIBLE
            imageView.visibility = View.VISIBLE
        }
    }

    private fun initializeView() {
        buttonImage = findViewById(R.id.buttonImage)
        buttonImage.setOnClickListener {
            switchView(false)
        }
        buttonOcr = findViewById(R.id.buttonOcr)
        buttonOcr.setOnClickListener {
            switchView(true)
        }
        webView = findViewById<WebView>(R.id.webview)
        imageView = findViewById<PhotoView>(R.id.imageView)

        zoomActivityViewModel.bitmap(pageGuid, imageView)

        // Because the screen starts in image mode, the WebView is not configured until OCR is
        // first chosen.
        switchView(false)
    }
}
