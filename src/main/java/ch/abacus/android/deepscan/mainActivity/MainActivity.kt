/*
 * Shows the local files of the active DeepBox account as a list or grid, and routes new documents
 * from the scanner, photo album, file import, launch intents and speech recognition into
 * DeepBoxNewItemDialog. onCreate binds the views, registers observers and hooks a network callback
 * into DeepBoxNetworkStatus. The accounts observer picks the active account; when the first one
 * arrives, it starts the file list observer and reads the launch intent. Activity results are
 * sorted by request code: speech, import, or anything else for DocScanner. Share-link results are
 * handled only after a copy-link tap.
 */
package ch.abacus.android.deepscan.mainActivity

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.withStarted
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.account.activities.AccountDetailsActivity
import ch.abacus.android.deepscan.database.models.DeepboxAccount
import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import ch.abacus.android.deepscan.databinding.ActivityMainBinding
import ch.abacus.android.deepscan.docscanner.DocScanner
import ch.abacus.android.deepscan.network.Status
import ch.abacus.android.deepscan.splashscreen.SplashscreenActivity
import ch.abacus.android.deepscan.utils.AbaLog
import ch.abacus.android.deepscan.utils.DeepBoxFileManager
import ch.abacus.android.deepscan.utils.DeepBoxNetworkStatus
import ch.abacus.android.deepscan.utils.DeepBoxUIUtils
import ch.abacus.android.deepscan.viewmodels.DeepBoxViewModel
import ch.abacus.android.deepscan.views.BouncyRecyclerViewUtils
import ch.abacus.android.deepscan.views.DeepBoxNewItemDialog
import ch.abacus.android.deepscan.views.DocumentContextBottomSheetDialog
import ch.abacus.android.deepscan.views.SelectDocumentTypeBottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent

/**
 * Covers nested lambdas such as the switch-mode click handler, whose inner let shadows the outer
 * implicit it.
 */
@Suppress("NestedLambdaShadowedImplicitParameter")
class MainActivity : AppCompatActivity(),
    KoinComponent,
    SelectDocumentTypeBottomSheetDialog.Callback,
    DocumentContextBottomSheetDialog.Callback,
    DocScanner.Callback,
    FileAdapter.Callback {

    /**
     * Assigned in initViewBinding, which onCreate calls before setContentView and before any view
     * access.
     */
    internal lateinit var binding: ActivityMainBinding
    /**
     * Created by whichever of scan, album or URL pick runs first, then reused; onActivityResult
     * forwards unmatched results to it and drops them while it is null.
     */
    private var docScanner: DocScanner? = null
    /**
     * Set to true in documentScanned just before openNewFileDialogFromDocScanner runs, and back to
     * false once that dialog is displayed.
     */
    private var uploadToQueue: Boolean = false
    /**
     * Gates setupShareObserver: set on a copy-link tap, cleared when a SUCCESS or ERROR result
     * arrives, left set during other statuses.
     */
    private var shareLinkRequested: Boolean = false
    private var adapter: FileAdapter? = null
    /**
     * The latest uploadedFiles emission; the adapter is built from a copy of the same list, so
     * swipe positions index into it directly.
     */
    private var currentElements: List<LocalDeepBoxFile>? = null
    internal val viewModel: DeepBoxViewModel by viewModel()
    internal val deepBoxFileManager: DeepBoxFileManager by inject()
    private val deepBoxNetworkStatus: DeepBoxNetworkStatus by inject()

    /**
     * Kept apart from REQUEST_CODE (1234) so onActivityResult can tell an import apart from a
     * speech result.
     */
    private val GALLERY_CODE = 823
    /**
     * Starts as LIST and survives adapter rebuilds, because each new FileAdapter reads it for
     * listMode.
     */
    internal var dashboardMode: FileAdapter.ListType = FileAdapter.ListType.LIST
    /**
     * Receives the first speech-recognition match, posted from onActivityResult.
     */
    val textRecognitionResult: MutableLiveData<String> = MutableLiveData()

    /**
     * Null until the accounts observer finds an active account; every account-dependent action
     * below is skipped while it is null.
     */
    internal var deepboxAccount: DeepboxAccount? = null

    /**
     * Registered through deepBoxNetworkStatus in onCreate; connectivity changes that arrive before
     * an account is known are ignored.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            AbaLog.i(MainActivity::class.java.toString(), "onAvailable")
            deepboxAccount?.let { account -> viewModel.networkStateChanged(true, account.id, true) }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            AbaLog.i(MainActivity::class.java.toString(), "onLost")
            deepboxAccount?.let { account -> viewModel.networkStateChanged(false, account.id, false) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewBinding()
        setContentView(binding.root)
        setupUI()
        setupObservers()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            SelectDocumentTypeBottomSheetDialog.newInstance().display(this)
        }

        // Each connectivity change now reaches the view model through networkCallback.
        deepBoxNetworkStatus.setupConnectivityManager(networkCallback)

        // After one second, the same networkStateChanged(true, id, true) call that onAvailable
        // makes is issued once; if no account is loaded by then, nothing happens and nothing
        // retries it.
        Handler(Looper.getMainLooper()).postDelayed({
            checkOfflineFiles()
        }, 1000)
    }

    /**
     * Asks the platform recognizer for free-form speech in the default locale with at most one
     * result; onActivityResult picks it up under REQUEST_CODE.
     */
    fun startTextRecognition() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.dialog_new_item_text_recognition_file_title))
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
        }
        startActivityForResult(intent, REQUEST_CODE)
    }

    fun checkOfflineFiles() {
        deepboxAccount?.let { account ->
            viewModel.networkStateChanged(true, account.id, true)
        }
    }

    /**
     * A scanner extra wins over a URL extra; null and empty strings both count as absent. It runs
     * once, from the first account emission, so the dialogs get a real account id.
     */
    internal fun checkIntent() {
        if (intent?.getStringExtra(DOC_SCANNER_INTENT_EXTRA).isNullOrEmpty().not()) {
            pickDocScannerImageFromUrl(intent?.getStringExtra(DOC_SCANNER_INTENT_EXTRA))
        } else if (intent?.getStringExtra(URL_INTENT_EXTRA).isNullOrEmpty().not()) {
            openNewDocumentDialogWithUri(intent?.getStringExtra(URL_INTENT_EXTRA))
        }
    }

    private fun setupObservers() {
        setupAccountObservable()
        setupUploadFileObservers()
        setupShareObserver()
    }

    private fun setupUploadFileObservers() {
        viewModel.fileUploadedObservable.observe(this, { })
    }

    private fun setupAccountObservable() {
        // The first active account (isActive true or not set) is the one shown; no active account
        // means none is set up, so the activity hands control back to the splash screen.
        viewModel.allAccounts.observe(this, { accounts ->
            val account = accounts?.firstOrNull { it.isActive == true || it.isActive == null }
            // No active account means the activity hands control back to the splash screen and
            // closes.
            if (account == null) {
                closeMainActivity()
            } else {
                // Only the first account emission registers the file observer and reads the
                // intent; later emissions just replace the account, so no duplicate observers are
                // added.
                val firstAccount = deepboxAccount == null
                deepboxAccount = account
                if (firstAccount) {
                    setupGetFilesObservable()
                    checkIntent()
                }
            }
        })
    }

    internal fun closeMainActivity() {
        startActivity(Intent(this, SplashscreenActivity::class.java))
        finish()
    }

    internal fun setupGetFilesObservable() {
        // Every emission builds a new FileAdapter from a copy of the list and re-applies the
        // current list or grid mode.
        viewModel.uploadedFiles.observe(this, { uploadedFiles ->
            currentElements = uploadedFiles
            // Subtitle and mode switch become visible once files exist; this observer does not
            // hide them again.
            if (uploadedFiles.isNotEmpty()) {
                binding.subtitleUploaded.visibility = View.VISIBLE
                binding.switchMode.visibility = View.VISIBLE
            }
            // The list is copied into a new ArrayList, so the adapter holds its own list rather
            // than the emitted one.
            adapter = FileAdapter(ArrayList(uploadedFiles), this, binding.emptyLayout, isLoading = false, listMode = dashboardMode == FileAdapter.ListType.LIST)

            binding.recyclerView.adapter = adapter

            // Swiping an entry to either side deletes it
            val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT) {
                override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // NO_POSITION is returned while the holder is no longer bound to an item, so
                    // such swipes delete nothing.
                    val position = viewHolder.adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        deleteDocument(position)
                    }
                }
            })
            itemTouchHelper.attachToRecyclerView(binding.recyclerView)
            showSelectedDashboardListMode()
        })
    }

    /**
     * Indexes currentElements; positions outside the list are ignored, e.g. with 3 elements,
     * position 3 does nothing.
     */
    internal fun deleteDocument(position: Int) {
        if ((currentElements?.size ?: 0) > position) {
            val deletedElement = currentElements?.get(position)
            // Delete data of the file from storage
            if (deletedElement?.fileUrl != null) {
                // fileUrl is treated as a local file-system path.
                val file = File(deletedElement.fileUrl!!)
                try {
                    // File.delete reports failure by returning false rather than throwing; only
                    // SecurityException is caught.
                    val result = file.delete()
                    AbaLog.e(MainActivity::class.java.toString(), "file successfully deleted: $result")
                } catch (e: SecurityException) {
                    AbaLog.e(MainActivity::class.java.toString(), "could not delete file: ${e.printStackTrace()}")
                }
            }

            // The database entry is removed even if deleting the stored file failed.
            if (deletedElement != null) {
                this.viewModel.deleteFile(deletedElement)
            }
        }
    }

    /**
     * A one-column grid is used until showSelectedDashboardListMode installs the layout for the
     * chosen mode.
     */
    private fun setupRecyclerViews() {
        binding.recyclerView.layoutManager = GridLayoutManager(this, 1)
        val bouncyRecyclerViewUtils = BouncyRecyclerViewUtils()
        bouncyRecyclerViewUtils.setupBouncyRecyclerView(binding.recyclerView)
    }

    private fun setupUI() {
        binding.userContainer.setOnClickListener {
            deepboxAccount?.let { account ->
                val intent: Intent? = AccountDetailsActivity.getEditIntent(this, account.id)
                startActivity(intent)
                overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_fade_activity_out)
            }
        }

        binding.switchMode.setOnClickListener {
            deepboxAccount?.let {
                toggleDashboardListMode()
            }
        }
        setupRecyclerViews()
    }

    private fun toggleDashboardListMode() {
        // FileAdapter.switchMode returns the new type; without an adapter it falls back to GRID,
        // but showSelectedDashboardListMode then changes nothing on screen.
        dashboardMode = adapter?.switchMode() ?: FileAdapter.ListType.GRID
        showSelectedDashboardListMode()
    }

    /**
     * Applies dashboardMode to the icon and layout manager, and does nothing while no adapter
     * exists.
     */
    internal fun showSelectedDashboardListMode() {
        if (adapter != null) {
            if (dashboardMode == FileAdapter.ListType.LIST) {
                binding.switchMode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_list))
                binding.recyclerView.layoutManager = LinearLayoutManager(this)
                binding.recyclerView.adapter = binding.recyclerView.adapter
                dashboardMode = FileAdapter.ListType.LIST
            } else {
                binding.switchMode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_grid))
                // Grid mode lays out two columns.
                binding.recyclerView.layoutManager = GridLayoutManager(this, 2)
                binding.recyclerView.adapter = binding.recyclerView.adapter
                dashboardMode = FileAdapter.ListType.GRID
            }
        }
    }

    private fun initViewBinding() {
        binding = ActivityMainBinding.inflate(layoutInflater)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        // The settings item is reported as handled but triggers no other action.
        R.id.action_settings -> true
        else -> super.onOptionsItemSelected(item)
    }

    override fun onScanSelected() {
        startDocScanner()
    }

    override fun onImportSelected() {
        // Any MIME type is accepted; the chosen content comes back under GALLERY_CODE.
        val intent = Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT)
        startActivityForResult(Intent.createChooser(intent, getString(R.string.import_select_a_file)), GALLERY_CODE)
    }

    override fun onAlbumSelected() {
        if (docScanner == null) {
            docScanner = DocScanner(this)
        }
        docScanner?.pickReceiptFromGallery(this, true)
    }

    private fun pickDocScannerImageFromUrl(url: String?) {
        url?.let {
            if (docScanner == null) {
                docScanner = DocScanner(this)
            }
            docScanner?.pickFromUrl(url, true, this)
        }
    }

    private fun startDocScanner() {
        if (docScanner == null) {
            docScanner = DocScanner(this)
        }
        docScanner?.scanReceiptDocument(this)
    }

    /**
     * An empty session id is ignored. Otherwise a new-item dialog opens with -1 as the file id,
     * the same value as the default.
     */
    override fun documentScanned(sessionId: String, docTypeId: String, rawJson: String, date: String?) {
        if (sessionId.isNotEmpty()) {
            uploadToQueue = true
            openNewFileDialogFromDocScanner(sessionId, -1, docTypeId, rawJson, date = date)
        }
    }

    /**
     * data becomes the dialog's sessionId; the account id falls back to 0 while no account is
     * loaded, and the node ids come from the view model.
     */
    private fun openNewFileDialogFromDocScanner(data: String?, fileId: Long? = -1, docTypeId: String?, rawJson: String? = null, copyOfFile: Boolean? = null, date: String? = null, isScannerImage: Boolean = true) {
        DeepBoxNewItemDialog.newInstance(
            deepBoxAccountId = deepboxAccount?.id ?: 0,
            fileId = fileId,
            sessionId = data,
            nodeId = viewModel.nodeId,
            deepBoxesIds = arrayListOf(viewModel.deepBoxNodeId),
            boxesIds = arrayListOf(viewModel.boxNodeId),
            docTypeId = docTypeId,
            isScannerImage = isScannerImage,
            rawJson = rawJson,
            copyOfFile = copyOfFile,
            dateString = date
        ).display(this)
        uploadToQueue = false
    }

    /**
     * Used for intent URLs and for the app-storage copy of imported files, always with
     * isScannerImage false.
     */
    internal fun openNewDocumentDialogWithUri(uri: String?) {
        DeepBoxNewItemDialog.newInstance(
            deepBoxAccountId = deepboxAccount?.id ?: 0,
            sessionId = uri,
            nodeId = viewModel.nodeId,
            deepBoxesIds = arrayListOf(viewModel.deepBoxNodeId),
            boxesIds = arrayListOf(viewModel.boxNodeId),
            isScannerImage = false
        ).display(this)
    }

    /**
     * Speech and import results count only with RESULT_OK; anything else, e.g. request 1234 with
     * RESULT_CANCELED, falls through to docScanner, or is dropped when no scanner exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            resultCode == RESULT_OK && requestCode == REQUEST_CODE -> {
                val result = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                // Reading index 0 is safe here, because the list was just checked to be non-empty.
                if (result.isNullOrEmpty() == false) {
                    textRecognitionResult.postValue(result[0])
                }
            }
            requestCode == GALLERY_CODE && resultCode == RESULT_OK -> {
                // The URI is copied into app storage on the IO dispatcher, while the dialog must be
                // opened on the main thread with the copy's path, once the screen is started.
                GlobalScope.launch(Dispatchers.IO) {
                    // A null path means no dialog opens.
                    deepBoxFileManager.getPathFromInputStreamUri(data?.data)?.let { path ->
                        withContext(Dispatchers.Main) {
                            // withStarted suspends until the activity is at least started, so the
                            // dialog is not shown while the screen is stopped.
                            lifecycle.withStarted { openNewDocumentDialogWithUri(path) }
                        }
                    }
                }
            }
            else -> docScanner?.processDocScanResults(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Scanner files reopen through the scanner path with fileUrl as the session id and no document
     * type; other files open as non-scanner entries.
     */
    override fun onCellClicked(localDeepBoxFile: LocalDeepBoxFile) {
        if (localDeepBoxFile.isDocScannerFile == true) {
            openNewFileDialogFromDocScanner(localDeepBoxFile.fileUrl, localDeepBoxFile.id, null)
        } else {
            DeepBoxNewItemDialog.newInstance(
                deepBoxAccountId = deepboxAccount?.id ?: 0,
                fileId = localDeepBoxFile.id,
                sessionId = localDeepBoxFile.fileUrl,
                nodeId = viewModel.nodeId,
                deepBoxesIds = arrayListOf(viewModel.deepBoxNodeId),
                boxesIds = arrayListOf(viewModel.boxNodeId),
                isScannerImage = false
            ).display(this)
        }
    }

    /**
     * Marks the entry as cancelled by the user, clears its upload and network-failure flags, and
     * writes it back through insertFile.
     */
    override fun onCancelUploadClicked(file: LocalDeepBoxFile) {
        file.apply {
            this.failedDueToNetworkIssue = false
            this.currentlyUploading = false
            errorMessage = getString(R.string.app_canceled_by_user)
        }
        viewModel.insertFile(file)
    }

    override fun onDuplicateClicked(file: LocalDeepBoxFile?) {
        file?.apply {
            // The copy keeps the original row's kind, as onCellClicked does.
            openNewFileDialogFromDocScanner(data = file.fileUrl, fileId = file.id, docTypeId = file.selectedDocTypeId, copyOfFile = true, isScannerImage = isDocScannerFile == true)
        }
    }

    override fun onCopyLinkClicked(file: LocalDeepBoxFile?) {
        // The flag must be set before the request, so the observer acts on the response that
        // follows.
        shareLinkRequested = true
        viewModel.getShareLink(file?.nodeId)
    }

    /**
     * A single observer is registered; share results are acted on only after a copy-link tap.
     */
    private fun setupShareObserver() {
        // Non-null emissions that arrive without a pending tap are ignored.
        viewModel.shareLinkObservable.observe(this, { shareLink ->
            if (!shareLinkRequested) return@observe
            shareLink?.let {
                // Only the final statuses end the request; intermediate ones keep the observer
                // waiting.
                if (it.status == Status.SUCCESS || it.status == Status.ERROR) {
                    shareLinkRequested = false
                }
                when (it.status) {
                    Status.SUCCESS -> it.data?.let { linkInfo ->
                        try {
                            // If building the share intent throws, the same failure snackbar as
                            // Status.ERROR is shown.
                            DeepBoxUIUtils.createFileShareIntent(this, linkInfo)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            DeepBoxUIUtils.showSnackbar(binding.root, getString(R.string.dialog_document_context_create_share_link_failed))
                        }
                    }
                    Status.ERROR -> DeepBoxUIUtils.showSnackbar(binding.root, getString(R.string.dialog_document_context_create_share_link_failed))
                    else -> {
                        // Intentional Nothing
                    }
                }
            }
        })
    }

    /**
     * Removes only the database entry, while the swipe path in deleteDocument also deletes the
     * stored file.
     */
    override fun onDeleteClicked(file: LocalDeepBoxFile?) {
        file?.apply {
            viewModel.deleteFile(this)
        }
    }

    companion object {
        /**
         * Launch-intent extras read by checkIntent; the scanner extra is checked first.
         */
        const val DOC_SCANNER_INTENT_EXTRA = "doc_scanner_intent_extra"
        const val URL_INTENT_EXTRA = "url_intent_extra"
        /**
         * Request code for the speech-recognition activity started in startTextRecognition.
         */
        const val REQUEST_CODE = 1234
    }
}
