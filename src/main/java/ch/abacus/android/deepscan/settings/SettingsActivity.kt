/*
 * Runs the settings screen, where the user opens privacy options, picks a dashboard style and a
 * theme, or wipes all stored data. onCreate inflates the view binding, wires the toolbar and click
 * handlers, starts observing accounts and shows the current theme label. The account observer
 * fills `account` and `isDashboardListModeSelected`, which the dashboard-style click handler later
 * reads. Theme picks come back through the `ThemeBottomSheetDialog.Callback` that the activity
 * itself implements.
 */
package ch.abacus.android.deepscan.settings

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.database.DeepBoxDatabase
import ch.abacus.android.deepscan.database.models.DeepboxAccount
import ch.abacus.android.deepscan.databinding.ActivitySettingsBinding
import ch.abacus.android.deepscan.settings.privacy.PrivacySettingsDialogFragment
import ch.abacus.android.deepscan.splashscreen.SplashscreenActivity
import ch.abacus.android.deepscan.viewmodels.DeepBoxViewModel
import ch.abacus.android.deepscan.views.DashboardStyleBottomSheetDialog
import ch.abacus.android.deepscan.views.Theme
import ch.abacus.android.deepscan.views.ThemeBottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The theme sheet is displayed with this activity as its host, so a pick arrives in
 * onThemeSelected below.
 */
class SettingsActivity : AppCompatActivity(), ThemeBottomSheetDialog.Callback {


    private lateinit var binding: ActivitySettingsBinding

    private val database: DeepBoxDatabase by inject()
    private val viewModel: DeepBoxViewModel by viewModel()

    /**
     * Starts as true, so if no account has been observed yet, the style sheet opens with list
     * preselected.
     */
    private var isDashboardListModeSelected: Boolean = true
    /**
     * Stays null until the observer finds an active account; while null, style picks from the
     * sheet are dropped.
     */
    private var account: DeepboxAccount? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setContentView and before any helper below touches its
        // views.
        initViewBinding()
        setContentView(binding.root)
        setupToolbar()
        setupClickListener()
        setupAccountObservable()
        setValues()
    }

    private fun setupAccountObservable() {
        // Bound to this activity's lifecycle and runs again on each new account list; when no
        // account qualifies, the previous account and flag are kept.
        viewModel.allAccounts.observe(this, { allAccounts ->
            // An account without an explicit active flag counts as active
            val account: DeepboxAccount? = allAccounts.firstOrNull { account: DeepboxAccount -> account.isActive != false }
            account?.let {
                this.account = it
                // Only an explicit true selects list, so a null mode shows grid and sets the flag
                // to false.
                if (it.dashboardModeList == true) {
                    binding.defaultDashboardStyleText.text = getString(R.string.settings_dashboard_style_list)
                    isDashboardListModeSelected = true
                } else {
                    binding.defaultDashboardStyleText.text = getString(R.string.settings_dashboard_style_grid)
                    isDashboardListModeSelected = false
                }
            }
        })
    }

    private fun setValues() {
        // Reads the title resource of the view model's current theme; called again after each
        // theme pick so the label follows it.
        binding.txtThemeText.text = getString(viewModel.theme.title())
    }


    private fun setupClickListener() {
        binding.privacyContainer.setOnClickListener {
            PrivacySettingsDialogFragment().show(
                supportFragmentManager,
                PrivacySettingsDialogFragment::class.java.name
            )
        }
        binding.defaultDashboardStyleContainer.setOnClickListener {
            DashboardStyleBottomSheetDialog.newInstance(isDashboardListModeSelected)
                .display(this@SettingsActivity, object : DashboardStyleBottomSheetDialog.Callback {
                    override fun onTypeSelected(listSelected: Boolean) {
                        account?.let {
                            // The mode is written onto the held account and saved through the view
                            // model; the label and flag change only when the observer receives the
                            // updated list.
                            it.dashboardModeList = listSelected
                            viewModel.updateAccount(it)
                        }
                    }
                })
        }

        binding.themeContainer.setOnClickListener {
            ThemeBottomSheetDialog.newInstance(viewModel.theme).display(this@SettingsActivity)
        }

        binding.resetContainer.setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.dialog_reset_data_title))
                .setMessage(getString(R.string.dialog_reset_data_message))
                .setNegativeButton(R.string.app_cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(getString(R.string.app_yes)) { dialog, _ ->
                    GlobalScope.launch {
                        // All tables are cleared before the splash screen starts, so it begins
                        // without stored data.
                        database.clearAllTables()
                        dialog.dismiss()
                        startActivity(Intent(this@SettingsActivity, SplashscreenActivity::class.java))
                        // Closes every activity below this one in the task, leaving only the new
                        // splash screen.
                        finishAffinity()
                    }
                }
                .create()
                .show()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the custom transition applies to leaving this screen.
        overridePendingTransition(R.anim.anim_fade_activity_in, R.anim.anim_slide_activity_right_in)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        // Show back button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The navigation icon exists only after the up button is enabled above, so the tint must
        // come after those calls.
        binding.toolbar.navigationIcon?.setTint(ContextCompat.getColor(this, R.color.white))

        title = getString(R.string.settings)
    }

    private fun initViewBinding() {
        binding = ActivitySettingsBinding.inflate(layoutInflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow is handled like the back key, including its exit
                // transition.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * THEME related Methods
     */
    override fun onThemeSelected(theme: Theme) {
        // Stores the pick, applies it, then refreshes the label; the label reads the stored theme,
        // so the store must come first.
        viewModel.theme = theme
        viewModel.applyTheme()
        setValues()
    }


}
