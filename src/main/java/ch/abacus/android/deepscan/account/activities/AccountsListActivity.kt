/*
 * Shows the stored DeepBox accounts in a list and works in one of two modes chosen by an intent
 * extra. In normal mode, tapping an account opens its details screen; in pick mode, the tapped
 * account's id is returned as the activity result. The view model's allAccounts LiveData feeds the
 * adapter. The floating button starts the add screen for a result, and when it returns in pick
 * mode, any account whose id was missing from the snapshot taken at the tap is returned
 * automatically. That snapshot survives activity recreation through the saved instance state.
 */
package ch.abacus.android.deepscan.account.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.account.adapters.AccountsListAdapter
import ch.abacus.android.deepscan.database.models.DeepboxAccount
import ch.abacus.android.deepscan.viewmodels.DeepBoxAccountViewModel
import ch.abacus.android.deepscan.views.BouncyRecyclerViewUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.koin.androidx.viewmodel.ext.android.viewModel

class AccountsListActivity : AppCompatActivity(), AccountsListAdapter.Callback {
    private lateinit var adapter: AccountsListAdapter

    private val viewModel: DeepBoxAccountViewModel by viewModel()

    private lateinit var toolbar: Toolbar
    private lateinit var fab: FloatingActionButton
    private lateinit var recyclerViewList: RecyclerView
    private lateinit var pullToRefresh: SwipeRefreshLayout

    // The accounts listed when the add button was tapped; pick mode returns the one added since.
    private var accountIdsBeforeAdd: List<Long> = emptyList()

    /**
     * Read from the launching intent on each access; a missing extra gives false, so a plain
     * launch runs in normal mode.
     */
    private val isLaunchedToPickDeepboxAccount: Boolean
        get() = intent.getBooleanExtra(INTENT_PICK_DEEPBOX_ACCOUNT, false)

    /**
     * 0 when the extra is absent, which is also the default in makeIntentPickDeepBoxAccount; the
     * value is only handed to the adapter.
     */
    private val selectedDeepBoxAccountId: Long
        get() = intent.getLongExtra(INTENT_SELECTED_DEEPBOX_ACCOUNT_ID, 0L)

    companion object {
        private const val INTENT_PICK_DEEPBOX_ACCOUNT = "pickDeepboxAccount"
        private const val INTENT_SELECTED_DEEPBOX_ACCOUNT_ID = "selectedDeepBoxAccountId"

        // Builds the intent that opens pick mode; on RESULT_OK the caller gets the chosen id as
        // the Long extra "deepboxAccountId".
        @JvmStatic
        fun makeIntentPickDeepBoxAccount(context: Context, selectedDeepBoxAccountId: Long = 0)
                = Intent(context, AccountsListActivity::class.java).apply {
            putExtra(INTENT_PICK_DEEPBOX_ACCOUNT, true)
            putExtra(INTENT_SELECTED_DEEPBOX_ACCOUNT_ID, selectedDeepBoxAccountId)
        }

        private const val REQUEST_CODE_ADD_DEEPBOX_ACCOUNT = 100
        private const val STATE_ACCOUNT_IDS_BEFORE_ADD = "accountIdsBeforeAdd"
    }

    //region => Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before any observer is registered, so a result delivered after recreation is
        // compared against the pre-add snapshot instead of an empty list.
        savedInstanceState?.getLongArray(STATE_ACCOUNT_IDS_BEFORE_ADD)?.let { accountIdsBeforeAdd = it.toList() }
        setContentView(R.layout.activity_deepbox_accounts)
        setupViews()
        setupToolbar()
        setupRecyclerView()
        setListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLongArray(STATE_ACCOUNT_IDS_BEFORE_ADD, accountIdsBeforeAdd.toLongArray())
    }
    //endregion

    //region # Initializations
    private fun setupViews() {
        toolbar = findViewById(R.id.toolbar)
        fab = findViewById(R.id.addFab)
        recyclerViewList = findViewById(R.id.deepboxAccountsList)
        pullToRefresh = findViewById(R.id.pullToRefresh)

    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        toolbar.navigationIcon?.setTint(ContextCompat.getColor(this, R.color.white))
    }

    //region RecyclerView Initialization
    private fun setupRecyclerView() {
        // Each emission builds a new adapter from the full list and reattaches it, so the list
        // shown always matches the latest LiveData value.
        viewModel.allAccounts.observe(this, Observer { list ->
            val emptyView: TextView = findViewById(R.id.txtEmptyView)

            adapter = AccountsListAdapter(this, emptyView, selectedDeepBoxAccountId, this, list)

            val recyclerView = recyclerViewList
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.setHasFixedSize(true)
            recyclerView.adapter = adapter

            val bouncyRecyclerViewUtils = BouncyRecyclerViewUtils()
            bouncyRecyclerViewUtils.setupBouncyRecyclerView(recyclerView)
        })
    }
    //endregion

    private fun setListeners() {
        fab.setOnClickListener { launchAddDeepBoxAccountActivity() }

        pullToRefresh.setOnRefreshListener {
            // Registers another observer on the same LiveData that pushes the current list into
            // the adapter; adapter is lateinit and is only assigned once setupRecyclerView's
            // observer has received a list.
            viewModel.allAccounts.observe(this, Observer { list ->
                adapter.updateList(list)
            })
            // Cleared immediately rather than when data arrives, because observe returns without
            // waiting for an emission.
            pullToRefresh.isRefreshing = false
        }
    }
    //endregion

    //region # Actions
    private fun launchAddDeepBoxAccountActivity() {
        // value is null before the first load, and orEmpty then makes the snapshot empty, so every
        // account present on return would count as new.
        accountIdsBeforeAdd = viewModel.allAccounts.value.orEmpty().map { it.id }
        val intent = AccountDetailsActivity.getCreateIntent(this)
        startActivityForResult(intent, REQUEST_CODE_ADD_DEEPBOX_ACCOUNT)
        // An exit animation of 0 keeps this screen still while the add screen slides up over it.
        overridePendingTransition(R.anim.anim_slide_up, 0)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked, so a cancelled add still runs the comparison; if no new id
        // exists, nothing is returned and the list stays open.
        if(requestCode == REQUEST_CODE_ADD_DEEPBOX_ACCOUNT && isLaunchedToPickDeepboxAccount) {
            // Only runs when this screen was opened to pick an account; an account that was not in
            // the list when the add button was tapped counts as newly added and is returned as the
            // picked result.
            viewModel.allAccounts.observe(this, Observer { list ->
                for(account in list) {
                    // Example: the snapshot holds ids [1, 2] and the list on return is [1, 2, 3],
                    // so only account 3 reaches onItemClicked.
                    if(account.id !in accountIdsBeforeAdd) {
                        onItemClicked(account)
                    }
                }
            })
        }
    }

    private fun launchDeepBoxDetailsActivity(deepboxAccount: DeepboxAccount) {

        val intent = AccountDetailsActivity.getEditIntent(this, deepboxAccount.id)
        startActivity(intent)
        overridePendingTransition(R.anim.anim_slide_up, 0)

    }

    private fun deleteDeepBox(deepboxAccount: DeepboxAccount) {

        println(deepboxAccount)
        // Nothing local changes here; the list updates only if allAccounts emits again after the
        // deletion.
        viewModel.deleteAccount(deepboxAccount)

    }
    //endregion

    override fun onItemClicked(deepboxAccount: DeepboxAccount) {
        if(isLaunchedToPickDeepboxAccount) {
            val intent = Intent().apply {
                // The caller reads this key.
                putExtra("deepboxAccountId", deepboxAccount.id)
            }
            setResult(RESULT_OK, intent)
            finish()
        } else {
            launchDeepBoxDetailsActivity(deepboxAccount)
        }

    }

    override fun onItemDelete(deepboxAccount: DeepboxAccount) {
        deleteDeepBox(deepboxAccount)
    }
}
