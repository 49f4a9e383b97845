/*
 * Shows one DeepBox account for creating or editing: it loads the account from the database, signs
 * the user in over OAuth when needed, fetches the OpenID user info and the DeepBox profile, then
 * picks or asks for a DeepBox and box before saving. Control starts in onCreate, which decides
 * between a fresh authentication and a user-info refresh; both end in setConnectionState, whose
 * state gates the save menu item. Network calls run on Dispatchers.IO inside this activity's own
 * coroutine scope, whose job is cancelled in onDestroy. Each fetch first trades the refresh token
 * for new tokens. Selection callbacks write the chosen node ids into deepboxAccount, and save
 * persists it together with any freshly received tokenResponse.
 */
package ch.abacus.android.deepscan.account.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ch.abacus.android.auth.AndroidOAuth
import ch.abacus.android.auth.authenticator.AndroidAuthenticator
import ch.abacus.android.auth.authenticator.AndroidAuthenticatorCallbacks
import ch.abacus.android.deepscan.DeepBoxRepository
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.account.DeepBoxAccountManager
import ch.abacus.android.deepscan.account.dialogs.BoxSelectionDialog
import ch.abacus.android.deepscan.account.dialogs.DeepBoxSelectionDialog
import ch.abacus.android.deepscan.auth.AbaOAuth
import ch.abacus.android.deepscan.database.models.DeepboxAccount
import ch.abacus.android.deepscan.databinding.ActivityDeepboxAccountDetailsBinding
import ch.abacus.android.deepscan.models.Box
import ch.abacus.android.deepscan.models.DeepBox
import ch.abacus.android.deepscan.models.Me
import ch.abacus.android.deepscan.network.ApiClientDeepBox
import ch.abacus.android.deepscan.settings.FileContentDialog
import ch.abacus.android.deepscan.settings.SettingsActivity
import ch.abacus.android.deepscan.utils.AbaNetworkHelper
import ch.abacus.android.deepscan.utils.AbaNotification
import ch.abacus.android.deepscan.views.DeepBoxNodePathDialog
import ch.abacus.auth.ErrorInfo
import ch.abacus.auth.oauth2.dto.CodeResponse
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse
import ch.abacus.auth.oauth2.dto.TokenResponse
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client
import ch.abacus.auth.state.AuthState
import com.fasterxml.jackson.databind.node.ObjectNode
import com.mikepenz.aboutlibraries.LibsBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import java.net.URI
import kotlin.coroutines.CoroutineContext

class AccountDetailsActivity : AppCompatActivity(), DeepBoxSelectionDialog.Callback,
    BoxSelectionDialog.Callback, CoroutineScope {

    /**
     * Drives the status text and its color in setConnectionState; onPrepareOptionsMenu shows the
     * save item only for CONNECTED.
     */
    enum class ConnectionState {
        CONNECTING,
        CONNECTED,
        ERROR
    }

    /**
     * Created at the start of onCreate, before any launch, because coroutineContext reads it;
     * cancelling it in onDestroy cancels every coroutine launched from this scope.
     */
    private lateinit var job: Job

    /**
     * Coroutines launched without a dispatcher run on the main thread, so they may touch views
     * directly; network work switches to IO through withContext.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Edited in place by the selection callbacks and invokeMe; id 0 marks an account not yet
     * stored.
     */
    internal lateinit var deepboxAccount: DeepboxAccount
    internal lateinit var authenticator: AndroidAuthenticator
    /**
     * Tokens handed back by the authenticator's result intent; getRefreshToken prefers them to the
     * stored ones, and save passes them on to the account manager.
     */
    internal var tokenResponse: TokenResponse? = null

    private lateinit var binding: ActivityDeepboxAccountDetailsBinding

    internal val deepboxAccountManager: DeepBoxAccountManager by inject()
    private val deepBoxRepository: DeepBoxRepository by inject()
    private val networkHelper: AbaNetworkHelper by inject()

    /**
     * Null until the first setConnectionState call in onCreate; compared there and in
     * onBoxSelected and onPrepareOptionsMenu.
     */
    private var currentConnectionState: ConnectionState? = null

    /**
     * Node ids of the user's main box and DeepBox, filled by invokeMe; while either is empty,
     * launchDeepBoxSelectionDialog skips the main-box auto-selection.
     */
    private var mainBox: String = ""
    private var mainDeepBox: String = ""

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.anim_fade_activity_in, R.anim.anim_slide_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        job = Job()

        // init view binding
        initViewBinding()
        setContentView(binding.root)

        setupToolbar()

        // Must run before populateView, setVisibility and the id checks below, since they all read
        // deepboxAccount.
        setDeepBoxAccountFromId()

        populateView()
        setListeners()
        setVisibility()

        // setupAuthenticator may switch this state to ERROR through its onError callback, which
        // the check below reads.
        setConnectionState(ConnectionState.CONNECTING)
        setupAuthenticator()

        if (currentConnectionState == ConnectionState.ERROR) {
            // An error from the returned auth intent stays shown until the user acts.
        } else if (deepboxAccount.id == 0L && tokenResponse == null) {
            launchAuthenticationProcess()
        } else {
            launch { invokeOpenIdUserInfo() }
        }
    }

    private fun initViewBinding() {
        binding = ActivityDeepboxAccountDetailsBinding.inflate(layoutInflater)
    }

    override fun onDestroy() {
        // Releases the authenticator before the job is cancelled and the activity goes away.
        authenticator.destroy()

        // Cancel the job of your coroutine
        job.cancel()

        super.onDestroy()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        binding.toolbar.navigationIcon?.setTint(ContextCompat.getColor(this, R.color.white))

        // The title extra holds a string resource id; getCreateIntent and getEditIntent both set
        // it, and a missing extra falls back to the new-account title.
        val extras = intent.extras
        extras?.let {
            val titleId = extras.getInt(INTENT_TITLE, R.string.account_new_account)
            title = getString(titleId)
        }
    }

    /**
     * The account of the intent's id (the edit intent); without an id, or when that account is
     * gone, a fresh DeepboxAccount (id 0), which means "create new".
     */
    private fun setDeepBoxAccountFromId() {
        // A missing extra reads as 0, the same id a fresh DeepboxAccount carries.
        val id = intent.getLongExtra(INTENT_DEEPBOX_ACCOUNT_ID, 0L)
        // runBlocking blocks the calling thread, here the main thread, until the repository lookup
        // on IO returns.
        deepboxAccount = runBlocking(Dispatchers.IO) { deepBoxRepository.getAllAccountsToId(id) }
            .firstOrNull() ?: DeepboxAccount()
    }

    private fun populateView() {
        // set UI for data from deepbox account model
        deepboxAccount.backgroundHSV?.let {
            binding.imgInitials.setCardBackgroundColor(
                Color.HSVToColor(
                    floatArrayOf(
                        it.toFloat(),
                        0.7f,
                        0.7f
                    )
                )
            )
        }
        binding.txtInitials.text = deepboxAccount.userInitials ?: ""
        binding.txtUser.text = deepboxAccount.username
        binding.txtEmail.text = deepboxAccount.email ?: ""
        binding.txtDeepbox.text = deepboxAccount.deepboxName ?: ""
        binding.txtBox.text = deepboxAccount.boxName ?: ""

        // hide box content if there is no selected box
        if (deepboxAccount.boxName.isNullOrEmpty()) {
            binding.boxContentContainer.visibility = View.GONE
            binding.inboxContentContainer.visibility = View.GONE
        } else {
            binding.titleBoxContent.text = deepboxAccount.boxName ?: ""
        }

        // The header only makes sense once invokeMe has supplied initials; in onCreate the
        // following setVisibility call overrides this by account id.
        setHeaderVisibility(!deepboxAccount.userInitials.isNullOrEmpty())
    }

    private fun setListeners() {
        // The click listener classes receive this activity and so can reach its internal members.
        binding.boxContainer.setOnClickListener(DeepBoxSelectionClickListener(this))
        binding.settingsContainer.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
            overridePendingTransition(
                R.anim.anim_slide_activity_left_in,
                R.anim.anim_fade_activity_out
            )
        }
        binding.statusContainer.setOnClickListener(OpenIdUserInfoClickListener(this))
        binding.btnDelete.setOnClickListener(DeleteAccountClickListener(this))
        binding.aboutContainer.setOnClickListener {
            LibsBuilder()
                .withFields(R.string::class.java.fields)
                .withAboutIconShown(true)
                .withAboutVersionShown(true)
                //start the activity
                .start(this)

            overridePendingTransition(
                R.anim.anim_slide_activity_left_in,
                R.anim.anim_fade_activity_out
            )
        }
        // Opens the box browser read-only at the box root; the inbox entry below differs only by
        // showInboxFiles.
        binding.boxContentContainer.setOnClickListener {
            val dialog = DeepBoxNodePathDialog.newInstance(
                deepBoxNodeId = deepboxAccount.deepboxNodeId,
                boxNodeId = deepboxAccount.boxNodeId ?: "",
                node = null,
                selectedMethod = DeepBoxNodePathDialog.Method.VIEW,
                boxName = deepboxAccount.boxName ?: "",
                selectedFolderNodeIds = arrayListOf()
            )
            dialog.display(this)
        }
        binding.inboxContentContainer.setOnClickListener {
            val dialog = DeepBoxNodePathDialog.newInstance(
                deepBoxNodeId = deepboxAccount.deepboxNodeId,
                boxNodeId = deepboxAccount.boxNodeId ?: "",
                node = null,
                selectedMethod = DeepBoxNodePathDialog.Method.VIEW,
                boxName = deepboxAccount.boxName ?: "",
                showInboxFiles = true,
                selectedFolderNodeIds = arrayListOf()
            )
            dialog.display(this)
        }
    }

    private fun setVisibility() {
        // Only a stored account (id above 0) has a header and can be deleted; boxMore stays hidden
        // until a box is known.
        binding.headerContainer.visibility = if (deepboxAccount.id > 0) View.VISIBLE else View.GONE
        binding.btnDelete.visibility = if (deepboxAccount.id > 0) View.VISIBLE else View.GONE
        binding.boxMore.visibility = View.GONE
    }

    private fun setBoxVisibility(setVisible: Boolean) {
        binding.boxMore.visibility = if (setVisible) View.VISIBLE else View.GONE
    }

    /**
     * Swaps the content and the loading views, so exactly one of them is visible.
     */
    internal fun setLoadingIndicatorVisibility(visible: Boolean) {
        if (visible) {
            binding.contentContainer.visibility = View.GONE
            binding.loadingContainer.visibility = View.VISIBLE
        } else {
            binding.loadingContainer.visibility = View.GONE
            binding.contentContainer.visibility = View.VISIBLE
        }
    }

    private fun setHeaderVisibility(visible: Boolean) {
        binding.headerContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The error text falls back to the generic string when errorMessage is null.
     */
    internal fun setConnectionState(
        connectionState: ConnectionState,
        errorMessage: String? = null
    ) {
        when (connectionState) {
            ConnectionState.CONNECTING -> {
                binding.txtStatusValue.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.indicator_neutral
                    )
                )
                binding.txtStatusValue.text = getString(R.string.account_state_connecting)
            }
            ConnectionState.CONNECTED -> {
                binding.txtStatusValue.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.indicator_success
                    )
                )
                binding.txtStatusValue.text = getString(R.string.account_state_connected)
            }
            ConnectionState.ERROR -> {
                binding.txtStatusValue.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.indicator_error
                    )
                )
                binding.txtStatusValue.text =
                    errorMessage ?: getString(R.string.account_state_error)
            }
        }

        currentConnectionState = connectionState
        // Forces onPrepareOptionsMenu to run again so the save item follows the new state.
        invalidateOptionsMenu()
    }

    private fun setupAuthenticator() {
        // Handles the intent this activity was started with, which carries the result of an OAuth
        // sign-in when it returns here.
        authenticator = AndroidAuthenticator(this, null)
        authenticator.handleResultIntent(intent, object : AndroidAuthenticatorCallbacks() {
            override fun onTokenReceived(
                authState: AuthState,
                tokenResponse: TokenResponse,
                userData: Bundle?
            ) {
                // Reloads the account of the intent's id, which replaces any unsaved edits in
                // deepboxAccount, or a fresh DeepboxAccount when the intent gives none.
                setDeepBoxAccountFromId()
                // Re-applies the id-based visibility to the reloaded account.
                setVisibility()
                userData?.let {
                    // userData stores the title as a string (see getUserData), unlike the launch
                    // intents, which store a resource id under the same key.
                    title = it.getString(INTENT_TITLE)
                }
                // Kept so getRefreshToken uses these new tokens and save can persist them.
                this@AccountDetailsActivity.tokenResponse = tokenResponse
            }

            override fun onCodeReceived(
                authState: AuthState,
                codeResponse: CodeResponse,
                userData: Bundle?
            ) {
            }

            override fun onTokenRefreshed(
                authState: AuthState,
                tokenRefreshResponse: TokenRefreshResponse,
                userData: Bundle?
            ) {
            }

            override fun onError(authState: AuthState, errorInfo: ErrorInfo, userData: Bundle?) {
                // Reloads the account and shows the error in the status row; onCreate then leaves
                // it on screen instead of starting another request.
                setDeepBoxAccountFromId()
                setVisibility()
                setConnectionState(
                    ConnectionState.ERROR,
                    AndroidOAuth.createErrorMessage(this@AccountDetailsActivity, errorInfo).message.toString()
                )
                setLoadingIndicatorVisibility(false)
            }
        })
    }

    internal fun launchAuthenticationProcess() {
        // The loading view stays until the authentication flow or a failed network check hides it.
        setLoadingIndicatorVisibility(true)
        if (!checkInternetConnection()) {
            return
        }

        launch(Dispatchers.IO) {
            authenticationProcess()
        }
    }

    /**
     * @return true if the app has a working network connection; false otherwise
     */
    private fun checkInternetConnection(): Boolean {
        // Besides returning false, it puts the status row into ERROR and hides the loading view,
        // so callers only need to stop.
        if (!networkHelper.isNetworkAvailable()) {
            setConnectionState(
                ConnectionState.ERROR,
                getString(R.string.app_no_network_connection)
            )
            setLoadingIndicatorVisibility(false)
            return false
        }

        return true
    }

    /**
     * Runs on IO as launched by launchAuthenticationProcess.
     */
    private suspend fun authenticationProcess() {
        launchAuthenticationProcessCoroutine(this)
    }

    /**
     * Fetches the OIDC user info with the stored refresh token and then loads the DeepBox user data.
     */
    internal suspend fun invokeOpenIdUserInfo() {
        // Only a new account shows the full-screen loading view; a stored one keeps its saved data
        // visible while refreshing.
        setLoadingIndicatorVisibility(deepboxAccount.id == 0L)
        val refreshToken = getRefreshToken()
        // Without any refresh token, neither a fresh one nor a stored one, only a new sign-in can
        // continue.
        if (refreshToken == null) {
            launchAuthenticationProcess()
            return
        }
        setConnectionState(ConnectionState.CONNECTING)
        if (!checkInternetConnection()) {
            return
        }
        try {
            // fetchOpenIdUserInfo and the DeepBox calls each refresh the tokens on their own, so
            // one pass makes several refresh requests.
            val userInfo = fetchOpenIdUserInfo(refreshToken) ?: return
            invokeMe()

            populateView()
            setLoadingIndicatorVisibility(false)
            setConnectionState(ConnectionState.CONNECTED)

            // A stored DeepBox and box are kept as they are; otherwise the user must pick one,
            // possibly by auto-selection.
            if (deepboxAccount.deepboxNodeId.isNotEmpty() && !deepboxAccount.boxNodeId.isNullOrEmpty()) {
                setBoxVisibility(true)
            } else {
                launchDeepBoxSelectionDialog()
            }
        } catch (e: Exception) {
            // Any failure in the fetches above lands here with the exception message as status
            // text; the header stays only for a stored account.
            setConnectionState(ConnectionState.ERROR, e.message)
            setLoadingIndicatorVisibility(false)
            setHeaderVisibility(deepboxAccount.id > 0)
        }
    }

    private suspend fun invokeMe() {
        if (!checkInternetConnection()) {
            return
        }

        // A null user leaves the account fields and the main-box ids as they were.
        val user = fetchMe()
        user?.let { me ->
            deepboxAccount.username = me.displayName ?: ""
            deepboxAccount.email = me.email
            deepboxAccount.userInitials = me.initials
            // Records the API URL the account was fetched from alongside the profile.
            deepboxAccount.apiUrl = deepboxAccountManager.getDeepboxApiUrl()
            deepboxAccount.backgroundHSV = me.hue

            me.mainBox.let {
                mainBox = it
            }
            // A missing main DeepBox becomes an empty string, which turns off the main-box
            // auto-selection.
            mainDeepBox = me.mainDeepBox ?: ""
        }
    }

    private suspend fun fetchOpenIdUserInfo(refreshToken: String): ObjectNode? =
        withContext(Dispatchers.IO) {
            val tokenResponse = fetchRefreshTokens(refreshToken)

            // Reads the OpenID discovery configuration from the DeepBox auth URL first, then calls
            // the userinfo endpoint with the new access token.
            val openIdClient = SpringRestOpenID1Client(null)
            openIdClient.getUserInfo(
                openIdClient.getConfiguration(URI.create(deepboxAccountManager.getDeepboxAuthUrl())),
                tokenResponse.accessToken
            )
        }

    private suspend fun fetchMe(): Me? = withContext(Dispatchers.IO) {
        // Returns null instead of calling the API when no refresh token is available;
        // fetchDeepBoxes and fetchBoxes follow the same pattern.
        val refreshToken = getRefreshToken() ?: return@withContext null
        val tokenResponse = fetchRefreshTokens(refreshToken)

        val client = ApiClientDeepBox.getClient(
            deepboxAccountManager.getDeepboxApiUrl(),
            tokenResponse.accessToken
        )
        return@withContext client.getUser(null)
    }

    private suspend fun fetchDeepBoxes(): List<DeepBox>? = withContext(Dispatchers.IO) {
        val refreshToken = getRefreshToken() ?: return@withContext null
        val tokenResponse = fetchRefreshTokens(refreshToken)

        val client = ApiClientDeepBox.getClient(
            deepboxAccountManager.getDeepboxApiUrl(),
            tokenResponse.accessToken
        )
        return@withContext client.getDeepBoxData().deepBoxes
    }

    private suspend fun fetchBoxes(deepboxNodeId: String): List<Box>? = withContext(Dispatchers.IO) {
        val refreshToken = getRefreshToken() ?: return@withContext null
        val tokenResponse = fetchRefreshTokens(refreshToken)

        val client = ApiClientDeepBox.getClient(
            deepboxAccountManager.getDeepboxApiUrl(),
            tokenResponse.accessToken
        )
        return@withContext client.getDeepBoxesToDeepBoxNodeId(deepboxNodeId).boxes
    }

    /**
     * Exchanges the refresh token at the DeepBox auth URL with a fixed client id and the DeepBox
     * scopes; callers use only the access token of the result.
     */
    private suspend fun fetchRefreshTokens(refreshToken: String) = withContext(Dispatchers.IO) {
        authenticator.refreshToken(
            URI.create(deepboxAccountManager.getDeepboxAuthUrl()),
            "deepbox-client-android",
            AbaOAuth.getScopesDeepBox(),
            null,
            refreshToken
        )
    }

    /**
     * manuallyOpened is true when the user reloads from the dialog; it turns off both
     * auto-selections so the list is always shown.
     */
    internal suspend fun launchDeepBoxSelectionDialog(manuallyOpened: Boolean = false) {
        try {
            binding.progressBar.visibility = View.VISIBLE
            setBoxVisibility(false)
            val deepBoxes = fetchDeepBoxes()
            // Fetches the boxes of each DeepBox one after another, so a user with three DeepBoxes
            // causes four list requests plus their token refreshes.
            deepBoxes?.forEach {
                val deepBoxNodeId = it.deepBoxNodeId
                if (deepBoxNodeId != null) {
                    val boxes = fetchBoxes(deepBoxNodeId)
                    it.boxes = ArrayList(boxes!!)
                }
            }
            // An empty or null list is reported in the status row and ends the selection without a
            // dialog.
            if (deepBoxes == null || deepBoxes.isEmpty()) {
                setConnectionState(
                    ConnectionState.ERROR,
                    getString(R.string.account_no_deepbox_found)
                )
                binding.progressBar.visibility = View.GONE
                setBoxVisibility(false)
                return
            }

            if (!manuallyOpened && deepBoxes.isNotEmpty()) {
                if (mainDeepBox.isNotEmpty() && mainBox.isNotEmpty()) {
                    // With main DeepBox A and main box B, B is chosen only when A is listed and
                    // exactly one of A's boxes has node id B.
                    val foundDeepBox = deepBoxes.find { item ->
                        item.deepBoxNodeId == mainDeepBox
                    }

                    val boxes = foundDeepBox?.boxes?.filter { item ->
                        item?.boxNodeId == mainBox
                    }
                    if (boxes?.size == 1 ) {
                        deepBoxes.find { item ->
                            item.deepBoxNodeId == mainDeepBox
                        }?.let {
                            val deepBoxClean: ArrayList<DeepBox> = ArrayList(listOf(it))
                            val box = it.boxes.first { item ->
                                item?.boxNodeId == mainBox
                            }

                            // The true flag delays closing after an automatic save, so the user
                            // briefly sees the chosen box.
                            onDeepBoxSelected(deepBoxClean, ArrayList(listOf(box)), true)
                        }
                        binding.progressBar.visibility = View.GONE
                        setBoxVisibility(true)
                        return
                    }
                }
            }


            // No main box is set or it's not unique -> check if we can auto select a/the box
            if (!manuallyOpened && deepBoxes.size == 1 && deepBoxes.first().boxes.size == 1) {
                onDeepBoxSelected(
                    ArrayList(deepBoxes),
                    deepBoxes.first().boxes,
                    true
                )
                binding.progressBar.visibility = View.GONE
                setBoxVisibility(true)
                return
            }

            // Passes the currently stored box id, if any, so the dialog can mark it as selected.
            val ids = listOfNotNull(deepboxAccount.boxNodeId)
            val dialog = DeepBoxSelectionDialog.newInstance(deepBoxes, ids, false)
            dialog.display(this, this)
            binding.progressBar.visibility = View.GONE
            setBoxVisibility(true)
        } catch (e: Exception) {
            // Failures here are shown as a snackbar and leave the connection state as it was.
            e.printStackTrace()
            val message = e.message ?: getString(R.string.account_no_deepbox_found)
            showSnackbar(message)
            binding.progressBar.visibility = View.GONE
        }
    }

    /**
     * Packs the account id and the current title text under the intent keys; onTokenReceived reads
     * the title back as a string.
     */
    fun getUserData(): Bundle {
        val userData = Bundle()
        userData.putSerializable(INTENT_DEEPBOX_ACCOUNT_ID, deepboxAccount.id)
        userData.putString(INTENT_TITLE, title.toString())
        return userData
    }

    private fun getRefreshToken(): String? {
        // A token from the current sign-in wins over the one the account manager holds for this
        // account.
        return tokenResponse?.refreshToken
            ?: deepboxAccountManager.peekRefreshToken(deepboxAccount)
    }

    private fun save(delayCloseActivity: Boolean = false) {
        // Saving requires both a DeepBox and a box; inputsValid shows a snackbar naming the first
        // one missing.
        if (inputsValid()) {
            deepboxAccountManager.updateOrCreateDeepBoxAccount(deepboxAccount, tokenResponse)
            if(delayCloseActivity) {
                // Waits 700 ms before closing when requested, as for auto-selected boxes.
                Handler(Looper.getMainLooper())
                    .postDelayed({
                        onBackPressed()
                    }, 700)
            } else {
                onBackPressed()
            }
        }
    }

    private fun inputsValid(): Boolean {
        if (deepboxAccount.deepboxNodeId.isEmpty()) {
            val message = getString(R.string.account_no_deepbox_selected)
            showSnackbar(message)
            return false
        }

        if (deepboxAccount.boxNodeId.isNullOrEmpty()) {
            val message = getString(R.string.account_no_box_selected)
            showSnackbar(message)
            return false
        }

        return true
    }

    private fun showSnackbar(message: String) {
        AbaNotification.showNotification(binding.root, message)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_deepbox_account_details, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // setConnectionState calls invalidateOptionsMenu on each change, so this visibility
        // follows the connection state.
        menu?.findItem(R.id.action_save)?.isVisible =
            currentConnectionState == ConnectionState.CONNECTED

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * A file preview of the box browser asked for storage: it goes on once that is granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the grant only when the request matches and every requested permission was
        // granted; an empty result, as when the request is cancelled, does nothing.
        if (requestCode == FileContentDialog.REQUEST_STORAGE_CODE && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) {
            supportFragmentManager.fragments.filterIsInstance<FileContentDialog>().forEach { it.permissionStorageGranted() }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            // save validates first and only closes the screen when the account is complete.
            R.id.action_save -> save()
        }
        return super.onOptionsItemSelected(item)
    }

    /* DeepBoxSelectionDialog.Callback */
    override fun onDeepBoxSelected(deepBoxes: ArrayList<DeepBox>, boxes: ArrayList<Box>, delayCloseActivity: Boolean?) {
        // Only the first DeepBox and the first box of the lists are used; a null box leaves the
        // box fields unchanged.
        deepboxAccount.deepboxNodeId = deepBoxes.first().deepBoxNodeId ?: ""
        deepboxAccount.deepboxName = deepBoxes.first().name
        val box = boxes.first()
        box?.let {
            onBoxSelected(it, delayCloseActivity ?: false)
        }
        populateView()
        setBoxVisibility(true)
    }

    override fun onReloadBoxes() {
        // Runs on the main scope and reloads the lists without any auto-selection.
        launch { launchDeepBoxSelectionDialog(manuallyOpened = true) }
    }

    /* BoxSelectionDialog.Callback */
    override fun onBoxSelected(box: Box, delayCloseActivity: Boolean?) {
        deepboxAccount.boxNodeId = box.boxNodeId
        deepboxAccount.boxName = box.name

        populateView()
        // A new account is saved as soon as a box is chosen while connected; a stored account
        // waits for the save menu item.
        if(deepboxAccount.id == 0L && currentConnectionState == ConnectionState.CONNECTED) {
            save(delayCloseActivity ?: false)
        }
    }

    override fun dismissDialog() {}

    companion object {
        /**
         * The title key holds an Int resource id in launch intents but a String in the
         * authenticator's userData bundle.
         */
        private const val INTENT_DEEPBOX_ACCOUNT_ID = "deepboxAccountId"
        private const val INTENT_TITLE = "title"

        @JvmStatic
        fun getCreateIntent(context: Context): Intent {
            val intent = Intent(context, AccountDetailsActivity::class.java)
            intent.putExtra(INTENT_TITLE, R.string.account_new_account)

            return intent
        }

        @JvmStatic
        fun getEditIntent(context: Context, deepboxAccountId: Long): Intent {
            val intent = Intent(context, AccountDetailsActivity::class.java)
            intent.putExtra(INTENT_TITLE, R.string.account_edit_account)
            intent.putExtra(INTENT_DEEPBOX_ACCOUNT_ID, deepboxAccountId)

            return intent
        }
    }
}
