/*
 * Shows a splash screen that waits for the observed account list and then routes the user. If any
 * account has an active flag that is true or unset, it opens MainActivity after a delay. If the
 * launching intent also carries clip data, it first resolves the first shared item to a path on an
 * IO coroutine and hands that path to MainActivity. Otherwise it reveals the login and register
 * buttons. All delayed navigation is posted through one main-looper Handler, which each account
 * emission and onDestroy clear of pending posts.
 */
package ch.abacus.android.deepscan.splashscreen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.account.activities.AccountDetailsActivity
import ch.abacus.android.deepscan.databinding.ActivitySplashscreenBinding
import ch.abacus.android.deepscan.mainActivity.MainActivity
import ch.abacus.android.deepscan.utils.DeepBoxFileManager
import ch.abacus.android.deepscan.viewmodels.DeepBoxViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Suppress("DEPRECATION")
class SplashscreenActivity : AppCompatActivity(), KoinComponent {

    private lateinit var binding: ActivitySplashscreenBinding
    internal val deepBoxFileManager by inject<DeepBoxFileManager>()
    private val viewModel by viewModel<DeepBoxViewModel>()
    /**
     * Bound to the main looper so that posts made from the IO coroutine in handleFileIntent run on
     * the UI thread; both navigation paths share it, so one removeCallbacksAndMessages(null)
     * cancels either.
     */
    private val splashHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewBinding()
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setTheme()
        setupObservers()
    }

    override fun onDestroy() {
        // Dropping queued posts before destruction keeps a pending delayed start from opening
        // MainActivity after the splash has gone.
        splashHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun setTheme() {
        viewModel.applyTheme()
    }

    private fun setupObservers() {
        setupAccountObservable()
    }

    @Suppress("DEPRECATION")
    private fun setupAccountObservable() {
        // Each emission first cancels any pending navigation post, so a changed account list never
        // leaves an earlier route queued.
        viewModel.allAccounts.observe(this) { accounts ->
            splashHandler.removeCallbacksAndMessages(null)
            if (accounts.isNotEmpty()) {
                // A null isActive counts as active, so a list with one account whose flag was
                // never set still routes to MainActivity.
                val hasActiveAccount = accounts.any { it.isActive == true || it.isActive == null }
                if (hasActiveAccount) {
                    binding.loginSubtitle.visibility = View.GONE
                    binding.buttonContainer.visibility = View.GONE
                    // Only clip data is checked; when it has at least one item, the two-second
                    // timed route is skipped and handleFileIntent posts its own one-second start
                    // instead.
                    if (intent.clipData != null && intent.clipData!!.itemCount > 0) {
                        handleFileIntent(intent)
                        return@observe
                    }
                    splashHandler.postDelayed({
                        startActivity(Intent(this@SplashscreenActivity, MainActivity::class.java))
                        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out)
                        finish()
                    }, 2000)
                    return@observe
                }
            }
            //IMPORTANT, we should show now hte logic, that user has no account
            binding.buttonContainer.visibility = View.VISIBLE
            // Reached when the list is empty or when every account has isActive == false.
            binding.loginSubtitle.visibility = View.VISIBLE
            binding.loginButton.visibility = View.VISIBLE
            // Listeners are set again on every such emission, replacing the previous ones rather
            // than adding to them.
            binding.loginButton.setOnClickListener {
                startActivity(
                    AccountDetailsActivity.getCreateIntent(
                        this@SplashscreenActivity
                    )
                )
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out)
            }
            binding.registerButton.setOnClickListener {
                val accountOnboardingIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://onboarding.example/landing"))
                startActivity(accountOnboardingIntent)
            }
        }
    }

    private fun initViewBinding() {
        binding = ActivitySplashscreenBinding.inflate(layoutInflater)
    }


    internal fun handleFileIntent(intent: Intent) {
        GlobalScope.launch(Dispatchers.IO) {
            // Resolves the content URI to a path off the main thread; if it yields null,
            // MainActivity opens without a file, as after the timed splash.
            deepBoxFileManager.getPathFromInputStreamUri(intent.clipData?.getItemAt(0)?.uri)
                .let { path ->
                    val urlIntent = Intent(
                        this@SplashscreenActivity,
                        MainActivity::class.java
                    )
                    // The path may be null here, in which case the extra is stored as null.
                    urlIntent.putExtra("url_intent_extra", path)
                    // Activity start and finish must run on the main thread, so they are posted to
                    // the main looper from the IO coroutine after one second, unless the splash
                    // is gone by then.
                    splashHandler.postDelayed({
                        // onDestroy can only clear posts that already exist, and this post may be
                        // queued after that clearing when resolving the path outlasts the
                        // activity.
                        if (isDestroyed) return@postDelayed
                        startActivity(urlIntent)
                        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out)
                        finish()
                    }, 1000)
                }
        }
    }

}
