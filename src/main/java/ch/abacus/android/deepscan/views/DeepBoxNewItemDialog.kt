/*
 * Shows a full-height bottom sheet where a scanned or picked file gets a title, target boxes, a
 * folder, a document type, dates, tags and a comment before it is stored as a local record for
 * later upload. Creation arguments go into a Bundle through newInstance and are read back in
 * onCreate, so they are set before onViewCreated wires the views and starts loading. A new file is
 * previewed from its path or scanner session, and the box choice is restored from shared
 * preferences once the DeepBoxes load. An existing record instead arrives through an observer on
 * its id. On confirm the form becomes a LocalDeepBoxFile, the box choice is cached for next time,
 * and the ViewModel inserts the record before the sheet closes.
 */
package ch.abacus.android.deepscan.views

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.account.dialogs.DeepBoxSelectionDialog
import ch.abacus.android.deepscan.database.models.DeepboxAccount
import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import ch.abacus.android.deepscan.databinding.DialogNewFileBinding
import ch.abacus.android.deepscan.docscanner.DocScanner
import ch.abacus.android.deepscan.mainActivity.MainActivity
import ch.abacus.android.deepscan.models.Box
import ch.abacus.android.deepscan.models.DeepBox
import ch.abacus.android.deepscan.models.DeepBoxData
import ch.abacus.android.deepscan.models.DeepBoxTag
import ch.abacus.android.deepscan.models.Tuple
import ch.abacus.android.deepscan.network.Resource
import ch.abacus.android.deepscan.network.Status
import ch.abacus.android.deepscan.utils.AbaNotification
import ch.abacus.android.deepscan.utils.AbaUtils
import ch.abacus.android.deepscan.utils.CustomPDFRenderer
import ch.abacus.android.deepscan.utils.DeepBoxDocTypeHandler
import ch.abacus.android.deepscan.utils.DeepBoxFileManager
import ch.abacus.android.deepscan.utils.DeepBoxUIUtils
import ch.abacus.android.deepscan.utils.TagUtils
import ch.abacus.android.deepscan.utils.UIUtils
import ch.abacus.android.deepscan.utils.ViewUtils
import ch.abacus.android.deepscan.utils.getDayFormatterLocale
import ch.abacus.android.deepscan.viewmodels.DeepBoxInfoViewModel

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent

class DeepBoxNewItemDialog : BottomSheetDialogFragment(), KoinComponent,
    AdapterView.OnItemSelectedListener {

    /**
     * Backing field for binding; it is set in onCreateView, so binding throws if read before the
     * view exists.
     */
    private var _binding: DialogNewFileBinding? = null
    internal val binding get() = _binding!!
    /**
     * Holds either a file path or a scanner session id; showImageDialog decides which way to read
     * it.
     */
    internal lateinit var sessionId: String
    internal lateinit var boxesIds: ArrayList<String>
    internal lateinit var deepBoxesIds: ArrayList<String>
    private var listener: Callback? = null
    var file: File? = null
    private var localDeepBoxFile: LocalDeepBoxFile? = null
    var dbFile: LocalDeepBoxFile? = null
    private var deepBoxAccountId: Long = 0
    private lateinit var nodeId: String
    /**
     * When true, confirming stores a new record (id 0) instead of overwriting fileId, and the name
     * field is prefilled from dbFile's title.
     */
    internal var copyOfFile: Boolean = false
    private val viewModel: DeepBoxInfoViewModel by viewModel()
    private var deepboxSelectionDialog: DeepBoxSelectionDialog? = null
    private var viewExpanded: Boolean = false
    private var rawJson: String? = null
    internal var reminderDate: Date? = null
    internal var expirationDate: Date? = null
    /**
     * Folder ids and names chosen inside the selected box; both are emptied whenever the box
     * choice changes.
     */
    var selectedBoxesNodeIds = ArrayList<String>()
    var selectedBoxesNodeNames = ArrayList<String>()
    var boxNames: ArrayList<String> = ArrayList()
    private var deepBoxes: ArrayList<DeepBox> = ArrayList()
    private var date: Date = Date()
    var selectedDocType: Tuple? = null
    private var isScannerImage: Boolean = true
    /**
     * -1 marks a new file; any other value is the id of a stored record to edit or copy.
     */
    private var fileId: Long = -1L
    private var docTypes = ArrayList<Tuple>()
    private val docTypeHandler: DeepBoxDocTypeHandler by inject()
    internal var selectedTags = ArrayList<DeepBoxTag>()
    private val deepBoxFileManager: DeepBoxFileManager by inject()
    internal var documentDate: Date? = null
    /**
     * False only when the docTypeId argument is exactly "unknown"; a missing docTypeId leaves it
     * true.
     */
    var documentMode = true
    var mimeType = "image/*"
    internal var fileExtension = ""

    companion object {
        const val TAG = "DeepBoxNewItemDialog"

        /**
         * Builds the fragment and stores every value in its arguments, so they can be restored
         * when the fragment is recreated; nothing is applied until onCreate calls putArgs.
         */
        fun newInstance(
            deepBoxAccountId: Long,
            sessionId: String?,
            nodeId: String,
            deepBoxesIds: ArrayList<String>,
            boxesIds: ArrayList<String>,
            isScannerImage: Boolean,
            fileId: Long? = -1L,
            docTypeId: String? = null,
            rawJson: String? = null,
            copyOfFile: Boolean? = false,
            dateString: String? = null
        ): DeepBoxNewItemDialog {
            val frag = DeepBoxNewItemDialog()
            frag.arguments = frag.getArgs(
                deepBoxAccountId,
                sessionId,
                nodeId,
                deepBoxesIds,
                boxesIds,
                isScannerImage,
                fileId,
                docTypeId,
                rawJson,
                copyOfFile,
                dateString
            )
            return frag
        }
    }

    sealed class DATE_TYPE {
        object DOC_DATE : DATE_TYPE()
        object REMINDER_DATE : DATE_TYPE()
        object EXPIRATION_DATE : DATE_TYPE()
    }

    interface Callback {
        fun onFileUploaded()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    /**
     * Both id lists are stored as JSON strings, and a null fileId or copyOfFile falls back to -1
     * and false, which match the defaults putArgs uses.
     */
    private fun getArgs(
        deepBoxAccountId: Long,
        sessionId: String?,
        nodeId: String,
        deepBoxesIds: ArrayList<String>,
        boxesIds: ArrayList<String>,
        isScannerImage: Boolean,
        fileId: Long?,
        docTypeId: String?,
        rawJson: String?,
        copyOfFile: Boolean?,
        dateString: String?
    ) = Bundle().apply {
        putLong("deepBoxAccountId", deepBoxAccountId)
        putString("sessionId", sessionId)
        putString("deepBoxId", Gson().toJson(deepBoxesIds))
        putString("boxId", Gson().toJson(boxesIds))
        putString("nodeId", nodeId)
        putBoolean("isScannerImage", isScannerImage)
        putLong("fileId", fileId ?: -1L)
        putString("docTypeId", docTypeId)
        putString("rawJson", rawJson)
        putBoolean("copyOfFile", copyOfFile ?: false)
        putString("dateString", dateString)
    }

    /**
     * Restores the fields from the Bundle built by getArgs. For example, dateString "0" becomes a
     * Date at the epoch, while a non-numeric string throws inside the try, is printed, and leaves
     * documentDate null.
     */
    private fun putArgs(arguments: Bundle?) {
        deepBoxAccountId = arguments?.getLong("deepBoxAccountId") ?: 0
        sessionId = (arguments?.getString("sessionId") ?: "")
        // The JSON from getArgs is decoded back into the id lists that the box selection and the
        // upload record use.
        deepBoxesIds = Gson().fromJson(
            arguments?.getString("deepBoxId"),
            object : TypeToken<ArrayList<String?>>() {}.type
        )
        boxesIds = Gson().fromJson(
            arguments?.getString("boxId"),
            object : TypeToken<ArrayList<String?>>() {}.type
        )
        nodeId = arguments?.getString("nodeId") ?: ""
        isScannerImage = arguments?.getBoolean("isScannerImage") ?: false
        fileId = arguments?.getLong("fileId") ?: -1L
        // An absent rawJson becomes an empty string rather than null, and it later goes into the
        // record as docScannerJson.
        rawJson = arguments?.getString("rawJson") ?: ""
        copyOfFile = arguments?.getBoolean("copyOfFile") ?: false
        arguments?.getString("dateString")?.let {
            if (it.isNotEmpty())
                try {
                    documentDate = Date(it.toLong())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
        }
        // For example, docTypeId "unknown" gives false, while null or any other id gives true.
        documentMode = arguments?.getString("docTypeId") != "unknown"
        // The given type (the scanner's, or the copied row's) is the one the type row shows.
        arguments?.getString("docTypeId")?.let {
            selectedDocType = Tuple(it, docTypeHandler.getLocalStringToId(it, Locale.getDefault().language))
        }
    }

    /**
     * The activity check is there because show needs an AppCompatActivity's
     * supportFragmentManager; any other context fails the require with that message.
     */
    fun display(context: Context) {
        require(context is AppCompatActivity) { "Expecting the argument to be an instance of AppCompatActivity" }

        show(context.supportFragmentManager, TAG)
    }

    /**
     * The host becomes the upload listener only when it implements Callback; otherwise listener
     * stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            listener = context
        }
    }

    /**
     * Once the sheet is shown, it is stretched to full height and its dragging is turned off, so
     * swipes inside the form scroll the content instead of moving or closing the sheet.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            setOnShowListener { dialog ->
                val bottomSheetDialog = dialog as BottomSheetDialog
                ViewUtils.setupFullHeight(bottomSheetDialog, this@DeepBoxNewItemDialog.context)
                val bottomSheet =
                    bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.isDraggable = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read here, before onViewCreated, because refViews, setupDocTypeSpinner and
        // the branch on fileId depend on the restored fields.
        putArgs(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = DialogNewFileBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The order matters: the views and listeners must exist before setupObservers starts
     * delivering box data into them and before the record or the file is loaded.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refViews()
        setupToolbar()
        setupDocTypeSpinner()
        setupObservers()
        // The overlay passes every touch on to the page pager and returns true, so the overlay
        // itself keeps the event stream.
        binding.overlayView.setOnTouchListener { _, event ->
            binding.pageViewPager.dispatchTouchEvent(event)
            true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The dim layer fades in with scrolling: alpha is scrollY / 1000, capped at 1. For
            // example, scrollY 250 gives 0.25 and scrollY 1500 gives 1.0.
            binding.nestedScrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                val alpha = (scrollY.toFloat() / 1000).let {
                    return@let if (it > 1.0f) {
                        1.0f
                    } else {
                        it
                    }
                }
                binding.dimView.alpha = alpha
            })
        }
        // An existing record is loaded by id and fills the form through DbFileObserver; a new file
        // is previewed at once and the box list is fetched.
        if (fileId != -1L) {
            viewModel.getAllFilesToId(fileId).observe(viewLifecycleOwner, DbFileObserver(this))
        } else {
            showImageDialog(sessionId)
            viewModel.fetchDeepBoxesAndBoxes()
        }
    }

    fun fetchBoxes() {
        viewModel.fetchDeepBoxesAndBoxes()
    }

    /**
     * Opens the multi-select box picker with the current DeepBoxes and box ids; its callbacks
     * apply a choice, reload the boxes, or clear the reference so later box loads are handled here
     * again.
     */
    private fun handleBoxClick() {
        deepboxSelectionDialog = DeepBoxSelectionDialog.newInstance(deepBoxes, boxesIds, true)
        deepboxSelectionDialog?.display(context, object : DeepBoxSelectionDialog.Callback {
            override fun onDeepBoxSelected(
                deepBoxes: ArrayList<DeepBox>,
                boxes: ArrayList<Box>,
                delayCloseActivity: Boolean?
            ) {
                onBoxSelected(deepBoxes, boxes)
            }

            override fun onReloadBoxes() {
                fetchBoxes()
            }

            override fun dismissDialog() {
                deepboxSelectionDialog = null
            }

        })
    }

    /**
     * A single observer serves two consumers: while the picker is open, results and errors go to
     * the picker; otherwise success restores the cached selection and failure shows a snackbar.
     */
    private fun setupObservers() {
        viewModel.deepBoxesObservable.observe(viewLifecycleOwner, Observer {
            it?.let { resource: Resource<*> ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        deepBoxes = ArrayList((resource.data as DeepBoxData).deepBoxes)
                        binding.progressBar.visibility = View.GONE
                        binding.selectBoxIcon.visibility = View.VISIBLE
                        if (deepboxSelectionDialog == null) {
                            // The cached selection is checked against the freshly loaded
                            // DeepBoxes, so it only runs once data is present.
                            getCachedBoxSelection()
                        } else {
                            deepboxSelectionDialog?.updateData(deepBoxes)
                        }
                    }
                    Status.ERROR -> {
                        binding.progressBar.visibility = View.GONE
                        binding.selectBoxIcon.visibility = View.VISIBLE
                        if (deepboxSelectionDialog == null) {
                            DeepBoxUIUtils.showSnackbar(
                                binding.rootView,
                                getString(R.string.dialog_new_item_error_box_loading)
                            )
                        } else {
                            deepboxSelectionDialog?.retryFailed()
                        }
                    }
                    Status.LOADING -> {
                        binding.progressBar.visibility = View.VISIBLE
                        binding.selectBoxIcon.visibility = View.INVISIBLE
                    }
                }
            }
        })
    }

    /**
     * Installs the form's listeners and fills the date and box rows from the state restored in
     * putArgs.
     */
    private fun refViews() {
        binding.boxEntry.isSelected = true
        binding.fileNameEditText.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The upload button is usable only while the name field is non-empty; both text
                // callbacks apply the same rule.
                binding.fab.isEnabled = !(s == null || s.isEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // nothing to do here
            }

            override fun afterTextChanged(s: Editable?) {
                binding.fab.isEnabled = !(s == null || s.isEmpty())
            }
        })

        // A preset document date is shown in the locale day format; otherwise the row shows the
        // not-set text.
        documentDate?.let {
            binding.dateEntry.text = getDayFormatterLocale().format(it)
        } ?: run {
            binding.dateEntry.text = getString(R.string.dialog_new_item_no_set)
        }
        // A new file defaults to the active account's box, in its DeepBox. An account whose isActive
        // is null also counts as active, and the first match wins.
        if (fileId == -1L) {
            viewModel.allAccounts.observe(viewLifecycleOwner, object : Observer<List<DeepboxAccount>> {
                override fun onChanged(it: List<DeepboxAccount>) {
                    val activeAccount = it.find { it.isActive == true || it.isActive == null }
                    activeAccount?.let {
                        it.boxName?.let { boxName ->
                            boxNames = arrayListOf(boxName)
                            binding.boxEntry.text = createBoxNamesString()

                        }
                    }

                    activeAccount?.let {
                        it.boxNodeId?.let { boxNodeId ->
                            boxesIds = arrayListOf(boxNodeId)
                            deepBoxesIds = arrayListOf(it.deepboxNodeId)
                        }
                    }
                }
            })
        }

        binding.microphone.setOnClickListener {
            context?.let {
                // Speech input starts only if RECORD_AUDIO is already granted; otherwise a
                // permission-denied dialog explains the missing permission, and no permission
                // request is made.
                if (ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                )
                    TextRecognitionClickListener(this).onClick(binding.microphone)
                else {
                    UIUtils.showPermissionDeniedDialog(
                        it,
                        DeepBoxConstants.TYPE_PERMISSION_RECORD_AUDIO
                    )
                    // Unit gives the else branch the same type as the click call above it.
                    Unit
                }
            }
        }

        binding.classificationView.setOnClickListener {
            // Folder selection needs at least one box id to browse in.
            if (boxesIds.isNotEmpty())
                NodePathClickListener(this).onClick(it)
        }

        binding.boxView.setOnClickListener {
            handleBoxClick()
        }

        binding.fab.setOnClickListener {
            prepareFileUpload()
        }
        binding.documentView.setOnClickListener {
            setDate(
                AbaChronPicker.PickerType.Date,
                DATE_TYPE.DOC_DATE
            )
        }
        binding.reminderView.setOnClickListener {
            setDate(
                AbaChronPicker.PickerType.Date,
                DATE_TYPE.REMINDER_DATE
            )
        }
        binding.expirationView.setOnClickListener {
            setDate(
                AbaChronPicker.PickerType.Date,
                DATE_TYPE.EXPIRATION_DATE
            )
        }

        binding.addTagButton.setOnClickListener(TagsClickListener(this))

        // Tapping the field's end icon empties the name, which also disables the upload button
        // through the watcher, and brings up the keyboard on the field.
        with(UIUtils) { binding.fileNameEditText.onDrawableEndClick {
            binding.fileNameEditText.setText("")
            binding.fileNameEditText.requestFocus()
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
                2,
                0
            )
        } }

        // viewExpanded records whether the settings section is open, so the header toggles between
        // the two states.
        binding.settingsHeader.setOnClickListener {
            if (viewExpanded)
                collapseSettingsView()
            else
                expandSettingsView()

        }
    }

    /**
     * Restores the last saved box choice, but only the parts that still exist in the loaded
     * DeepBoxes, and then updates the box and folder rows.
     */
    private fun getCachedBoxSelection() {
        context?.let { context ->
            val prefs = context.getSharedPreferences("DEEPBOX_PREFS", Context.MODE_PRIVATE)
            // An empty preference string gives null from Gson, so a missing entry becomes an empty
            // list.
            val deepBoxesIdsCopy =
                Gson().fromJson<ArrayList<String>>(
                    prefs.getString("SELECTED_DEEPBOXES_IDS", ""),
                    object : TypeToken<ArrayList<String>>() {}.type
                )
                    ?: ArrayList()
            // The id list is replaced on the first match only; if none of the cached DeepBox ids
            // is found, the current deepBoxesIds are kept.
            if (deepBoxesIdsCopy.isNotEmpty()) {
                var makeArrayList = true
                deepBoxesIdsCopy.forEach { tmpId ->
                    val foundDeepBoxes = deepBoxes.filter {
                        it.deepBoxNodeId == tmpId
                    }
                    if (foundDeepBoxes.isNotEmpty()) {
                        if (makeArrayList) {
                            deepBoxesIds = ArrayList<String>()
                            makeArrayList = false
                        }
                        deepBoxesIds.add(tmpId)
                    }
                }
            }

            val boxesIdsCopy =
                Gson().fromJson<ArrayList<String>>(
                    prefs.getString("SELECTED_BOXES_IDS", ""),
                    object : TypeToken<ArrayList<String>>() {}.type
                )
                    ?: ArrayList()
            val boxesNamesCopy =
                Gson().fromJson<ArrayList<String>>(
                    prefs.getString("SELECTED_BOXES_NAMES", ""),
                    object : TypeToken<ArrayList<String>>() {}.type
                )
                    ?: ArrayList()

            if (boxesNamesCopy.isNotEmpty() && boxesIdsCopy.isNotEmpty()) {
                var makeArrayList = true
                // A cached box is kept when some box has its id and some box has the cached name
                // at the same index; the two lookups run separately over all boxes. The id and
                // name lists are replaced together on the first kept box, so they stay aligned.
                boxesIdsCopy.forEachIndexed { index, tmpBoxId ->
                    val foundBoxes = deepBoxes.flatMap { deepBox ->
                        deepBox.boxes.filter { box ->
                            box?.boxNodeId == tmpBoxId
                        }
                    }
                    if (foundBoxes.isNotEmpty()) {
                        val foundBoxesNames = deepBoxes.flatMap { deepBox ->
                            deepBox.boxes.filter { box ->
                                box?.name == boxesNamesCopy[index]
                            }
                        }
                        if (foundBoxesNames.isNotEmpty()) {
                            if (makeArrayList) {
                                boxNames = ArrayList<String>()
                                boxesIds = ArrayList<String>()
                                makeArrayList = false
                            }
                            boxNames.add(boxesNamesCopy[index])
                            boxesIds.add(tmpBoxId)
                        }
                    }

                }
            }

            val folderNamesCopy =
                Gson().fromJson<ArrayList<String>>(
                    prefs.getString("SELECTED_FOLDER_NAMES", ""),
                    object : TypeToken<ArrayList<String>>() {}.type
                )
                    ?: ArrayList()
            val folderIdsCopy =
                Gson().fromJson<ArrayList<String>>(
                    prefs.getString("SELECTED_FOLDER_IDS", ""),
                    object : TypeToken<ArrayList<String>>() {}.type
                )
                    ?: ArrayList()
            // Folder ids and names are restored as stored, without checking them against the
            // loaded boxes, and the row shows the first folder name.
            if (folderNamesCopy.isNotEmpty() && folderIdsCopy.isNotEmpty()) {
                selectedBoxesNodeNames = ArrayList(folderNamesCopy)
                selectedBoxesNodeIds = ArrayList(folderIdsCopy)
                binding.classificationEntry.text = selectedBoxesNodeNames.firstOrNull()
            }
        }

        // Runs even without a context; several DeepBoxes disable folder choice, since folders are
        // picked inside a single box.
        if (boxNames.isNotEmpty() && boxesIds.isNotEmpty()) {
            if (deepBoxesIds.size > 1) {
                binding.classificationView.isEnabled = false
                binding.selectClassificationIcon.visibility = View.INVISIBLE
            }
            binding.boxEntry.text = createBoxNamesString()
        }
    }

    /**
     * Writes the same five keys that getCachedBoxSelection reads, as JSON lists. It is called just
     * before uploading, so the next dialog starts from this choice.
     */
    private fun cacheBoxSelection() {
        context?.let { context ->
            val pref = context.getSharedPreferences("DEEPBOX_PREFS", Context.MODE_PRIVATE)
            pref.edit().apply {
                putString("SELECTED_BOXES_IDS", Gson().toJson(boxesIds))
                putString("SELECTED_BOXES_NAMES", Gson().toJson(boxNames))
                putString(
                    "SELECTED_DEEPBOXES_IDS",
                    Gson().toJson(deepBoxesIds)
                )
                putString(
                    "SELECTED_FOLDER_IDS",
                    Gson().toJson(selectedBoxesNodeIds)
                )
                putString(
                    "SELECTED_FOLDER_NAMES",
                    Gson().toJson(selectedBoxesNodeNames)
                )
            }.apply()
        }
    }

    private fun expandSettingsView() {
        binding.settingsView.visibility = View.VISIBLE
        viewExpanded = true
        binding.expandImageView.rotation = 270f
        // The scroll is delayed by 200 ms so the newly visible settings have been laid out before
        // the view scrolls to the bottom.
        binding.nestedScrollView.postDelayed({ binding.nestedScrollView.fullScroll(View.FOCUS_DOWN) }, 200)
    }

    private fun collapseSettingsView() {
        binding.settingsView.visibility = View.GONE
        viewExpanded = false
        binding.expandImageView.rotation = 0f
    }

    /**
     * Joins the names with ", " and no trailing separator; for example ["A", "B", "C"] gives "A,
     * B, C", and an empty list gives "".
     */
    internal fun createBoxNamesString(): String {
        var res = ""
        boxNames.forEachIndexed { index, name ->
            res += if (index == boxNames.size - 1) name else "$name, "
        }
        return res
    }

    /**
     * Replaces the whole selection with the picker's result. Null ids and names are skipped, so
     * the id and name lists can differ in length. The box row is refreshed only for named boxes,
     * so if no box has a name it keeps its earlier text.
     */
    private fun onBoxSelected(deepBoxes: ArrayList<DeepBox>, boxes: ArrayList<Box>) {
        boxesIds = ArrayList()
        deepBoxesIds = ArrayList()
        boxNames = ArrayList()
        deepBoxes.forEach {
            it.deepBoxNodeId?.let { deepBoxId ->
                deepBoxesIds.add(deepBoxId)
            }
        }

        boxes.forEach {
            it?.boxNodeId?.let { boxId ->
                boxesIds.add(boxId)
            }
            it?.name?.let { boxName ->
                boxNames.add(boxName)
                binding.boxEntry.text = createBoxNamesString()
            }
        }
        // The earlier folder belonged to the previous box choice, so it is reset to the inbox
        // label.
        clearClassification()
        // Classification is only available when exactly one box is selected

        if (boxes.size == 1) {
            binding.selectClassificationIcon.visibility = View.VISIBLE
            binding.classificationView.isEnabled = true
        } else {
            binding.selectClassificationIcon.visibility = View.INVISIBLE
            binding.classificationView.isEnabled = false
        }
    }

    /**
     * Resets the folder target; empty folder lists mean the file goes to the inbox shown in the
     * row.
     */
    internal fun clearClassification() {
        selectedBoxesNodeIds = ArrayList()
        selectedBoxesNodeNames = ArrayList()
        binding.classificationEntry.text = getString(R.string.dialog_new_item_inbox)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationOnClickListener { dialog?.cancel() }
    }

    /**
     * Rebuilds all chips from the given list and keeps that list as selectedTags. Private tags and
     * system tags get different chip styles.
     */
    internal fun updateTagsView(tags: ArrayList<DeepBoxTag>, removeAllowed: Boolean = true) {
        selectedTags = ArrayList(tags)
        binding.tagsGroupView.removeAllViews()
        tags.forEach { tag ->
            val chip: Chip = layoutInflater.inflate(R.layout.view_tag, null) as Chip
            chip.text = tag.title
            if (tag.privateTag)
                TagUtils.selectTag(chip, tag)
            else
                TagUtils.selectSystemTag(chip, tag)
            if (removeAllowed) {
                // Removing a chip filters its tag out by equality and redraws the group with the
                // same removeAllowed setting, so every occurrence of an equal tag is removed.
                chip.setOnCloseIconClickListener {
                    selectedTags = ArrayList(selectedTags.filter { it != tag })
                    updateTagsView(selectedTags, removeAllowed)
                }
            } else {
                chip.isCloseIconVisible = false
            }
            binding.tagsGroupView.addView(chip)
        }
    }

    /**
     * Opens the picker on the current value for the chosen date, or on today if that date is
     * unset, and stores the confirmed date in the matching field and row.
     */
    private fun setDate(pickerType: AbaChronPicker.PickerType, dateType: DATE_TYPE) {
        val picker = AbaChronPicker(requireContext(), pickerType)
        val calendar = Calendar.getInstance()
        when (dateType) {
            DATE_TYPE.DOC_DATE -> {
                calendar.time = documentDate ?: Date()
            }
            DATE_TYPE.EXPIRATION_DATE -> {
                calendar.time = expirationDate ?: Date()
            }
            else -> {
                calendar.time = reminderDate ?: Date()
            }
        }
        picker.setTimestamp(calendar)
        picker.setOnClickListener(object : AbaChronPicker.OnClickListener {
            override fun onPositiveClick(selectedDate: Date) {
                when (dateType) {
                    DATE_TYPE.DOC_DATE -> {
                        documentDate = selectedDate
                        documentDate?.let {
                            binding.dateEntry.text = getDayFormatterLocale().format(it)
                        }
                    }
                    DATE_TYPE.EXPIRATION_DATE -> {
                        // Expiration may not fall before the document date; a rejected choice
                        // shows a snackbar and keeps the previous expiration. With no document
                        // date set, any date is accepted.
                        if (documentDate != null && selectedDate.before(documentDate)) {
                            DeepBoxUIUtils.showSnackbar(
                                binding.root,
                                getString(R.string.dialog_new_item_error_message_selected_date_before_doc_date)
                            )
                        } else {
                            expirationDate = selectedDate
                            expirationDate?.let {
                                binding.expirationEntry.text = getDayFormatterLocale()
                                    .format(it)
                            }
                        }
                    }
                    else -> {
                        // Reminder dates follow the same rule as expiration dates.
                        if (documentDate != null && selectedDate.before(documentDate)) {
                            DeepBoxUIUtils.showSnackbar(
                                binding.root,
                                getString(R.string.dialog_new_item_error_message_selected_date_before_doc_date)
                            )
                        } else {
                            reminderDate = selectedDate
                            reminderDate?.let {
                                binding.reminderEntry.text = getDayFormatterLocale()
                                    .format(it)
                            }
                        }
                    }
                }
            }
        })
        // The cast assumes the fragment is attached to an AppCompatActivity, which display
        // requires.
        picker.show((context as AppCompatActivity).supportFragmentManager)
    }

    /**
     * Builds the record from the current form, caches the box choice and hands the record to
     * uploadFile. Without a file, only a cannot-upload notice is shown.
     */
    private fun prepareFileUpload() {
        file?.let {
            // The typed name wins; otherwise the file name is cut at its first dot. For example,
            // "invoice.final.pdf" gives "invoice", and fileExtension is then appended to the
            // title.
            val fileTitle =
                if (binding.fileNameEditText.text.isNotEmpty()) binding.fileNameEditText.text.toString()
                else if (it.name.contains(".")) it.name.substring(0, it.name.indexOf("."))
                else it.name

            // The record keeps fileId only when editing an existing record that is not a copy; new
            // files and copies get id 0.
            localDeepBoxFile = LocalDeepBoxFile(
                if (fileId != -1L && !copyOfFile) fileId else 0,
                deepBoxesIds,
                boxesIds,
                boxNames,
                nodeId,
                sessionId,
                title = "$fileTitle$fileExtension",
                deepBoxAccountId = deepBoxAccountId,
                isDocScannerFile = isScannerImage,
                mimeType = mimeType,
                selectedDocTypeId = selectedDocType?.id,
                selectedDocTypeName = selectedDocType?.name,
                comment = binding.commentsEditText.text.toString(),
                date = date,
                expirationDate = expirationDate,
                reminderDate = reminderDate,
                selectedTags = selectedTags,
                docScannerJson = rawJson,
                documentDate = documentDate,
                size = AbaUtils.getFileSize(it.length()),
                selectedBoxesNodeIds = selectedBoxesNodeIds,
                selectedBoxesTitles = selectedBoxesNodeNames
            )
            cacheBoxSelection()
            uploadFile()

        } ?: AbaNotification.showNotification(
            binding.rootView,
            R.string.dialog_new_item_cannot_upload_file
        )
    }

    /**
     * Before closing, the host is asked to check its offline files. Without a context, or with a
     * host that is not MainActivity, the exception is caught and printed, and super.onDismiss
     * still runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        try {
            if (context == null)
                throw NullPointerException("null cannot be cast to non-null type ch.abacus.android.deepscan.mainActivity.MainActivity")
            else (context as MainActivity).checkOfflineFiles()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        super.onDismiss(dialog)
    }

    /**
     * Decides how the preview gets its file: plain files, stored records and session strings
     * containing "documents" are read directly as a path. A scanner session goes through
     * DocScanner, and an empty session closes the dialog.
     */
    internal fun showImageDialog(sessionId: String) {
        if (!isScannerImage || fileId != -1L || sessionId.contains("documents")) {
            file = File(sessionId)
            this.showFileInfo(false)
            this.displayFile()
        } else {
            if (sessionId.isEmpty()) {
                dismiss()
                return
            }
            context?.let { context ->
                val docScannerService = DocScanner(context)
                docScannerService.getReceiptImages(
                    sessionId,
                    ImageDialogLambda(docScannerService, context, this, sessionId)
                )
            }
        }
    }

    /**
     * Sets mimeType and fills the name field and fileExtension. For example, "report.v2.pdf" gives
     * the name "report" and the extension ".v2.pdf", and a name without a dot takes its extension
     * from the MIME type.
     */
    internal fun showFileInfo(scan: Boolean) {
        file?.let { file ->
            AbaUtils.getMimeType(file.path, context, file)?.let {
                mimeType = it
            }

            // A copy gets the formatted copy-of title, and fileExtension is left as it was.
            if (dbFile?.title != null && copyOfFile) {
                var copyText = getString(R.string.dialog_new_item_copy_of)
                copyText = String.format(copyText, dbFile?.title)
                binding.fileNameEditText.setText(copyText)
            } else {
                if (file.name.toString().contains(".")) {
                    // Scans get a timestamped name, on the 24-hour clock.
                    if (scan) {
                        // The timestamp uses the default locale's format symbols.
                        binding.fileNameEditText.setText(
                            "Document " + SimpleDateFormat("yyyyMMdd HHmmss").format(
                                Date()
                            )
                        )
                    } else {
                        binding.fileNameEditText.setText(
                            file.name.substring(
                                0,
                                file.name.indexOf(".")
                            )
                        )
                    }
                    fileExtension = file.name.substring(
                        file.name.indexOf("."),
                        file.name.length
                    )
                } else {
                    fileExtension = deepBoxFileManager.getFileExtensionToMimeType(mimeType)
                }
            }
        }
    }

    /**
     * Chooses the preview by MIME type: PDFs go to the page pager, images are loaded with Glide,
     * and anything else shows a cannot-preview message naming the type.
     */
    internal fun displayFile() {
        file?.let { file ->
            AbaUtils.getMimeType(file.path, context, file)?.let {
                mimeType = it
            }
            // A non-empty MIME type stored on the record takes precedence over the one detected
            // from the file.
            if (!dbFile?.mimeType.isNullOrEmpty()) {
                mimeType = dbFile?.mimeType!!
            }
            if (context != null) {

                binding.openDetail.setOnClickListener {
                    try {
                        // From API 24 on, the file is shared through the app's FileProvider as a
                        // content URI; older versions use a plain file URI. Any failure, such as
                        // no app handling the type, shows a notice instead.
                        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(
                                requireContext(),
                                getString(R.string.file_provider),
                                file
                            )
                        } else {
                            Uri.fromFile(file)
                        }
                        val i = Intent(Intent.ACTION_VIEW)
                        i.setDataAndType(uri, mimeType)
                        startActivity(
                            Intent.createChooser(
                                i,
                                getString(R.string.list_choose_app)
                            )
                        )
                    } catch (e: Exception) {
                        AbaNotification.showNotification(
                            binding.rootView,
                            R.string.dialog_new_item_cannot_open_file
                        )
                        e.printStackTrace()
                    }

                }

                // The check is a case-insensitive substring match, so for example
                // "application/pdf" takes the PDF branch and "image/png" takes the image branch.
                if (mimeType.lowercase().contains("pdf")) {

                    if (context != null) {
                        binding.thumbnailImageView.visibility = View.GONE
                        binding.pageViewPager.visibility = View.VISIBLE
                        binding.baseProgressBar.visibility = View.GONE

                        context?.let {
                            CustomPDFRenderer.initPdfViewer(
                                it,
                                file,
                                binding.pageViewPager,
                                false
                            )
                        }
                    }
                } else if (mimeType.lowercase().contains("image")) {
                    binding.pdfView.visibility = View.GONE
                    // A load error shows the app's DeepBox drawable instead of the file.
                    Glide.with(this).load(file)
                        .error(ContextCompat.getDrawable(requireContext(), R.drawable.ic_deepbox))
                        .into(binding.thumbnailImageView)
                } else {
                    binding.pdfView.visibility = View.GONE
                    binding.thumbnailImageView.visibility = View.GONE
                    binding.cannotDisplayContainer.visibility = View.VISIBLE
                    binding.cannotDisplayTextView.text = String.format(
                        getString(R.string.dialog_new_item_file_cannot_be_previewed),
                        mimeType
                    )
                }
            }
        }
    }

    /**
     * Opens the content view for the same file, scanner session or record.
     */
    internal fun launchContentDialog() {
        ContentDialog.newInstance(
            fileId,
            sessionId,
            isScannerImage
        ).display(context)
    }

    /**
     * A preselected type from the arguments shows its name in the device language; tapping the row
     * opens the type chooser.
     */
    private fun setupDocTypeSpinner() {
        selectedDocType?.id?.let {
            binding.typeSpinner.text =
                docTypeHandler.getLocalStringToId(it, Locale.getDefault().language)
        }
        binding.documentTypeView.setOnClickListener(DocTypeClickListener(this))
    }

    /**
     * The file is stored as not uploaded and marked as waiting on the network, rather than sent
     * from here; the dialog's ViewModel runs the insert, and the dialog closes once it is done.
     */
    private fun uploadFile() {
        localDeepBoxFile?.failedDueToNetworkIssue = true
        localDeepBoxFile?.uploaded = false
        localDeepBoxFile?.errorMessage = " "
        lifecycleScope.launch {
            // join suspends until the insert job ends, so dismiss, and with it the offline-file
            // check in onDismiss, comes after the record is written.
            viewModel.insertFile(localDeepBoxFile).join()
            dismiss()
        }
    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // position indexes docTypes directly, so the adapter's items must be in the same order as
        // that list.
        selectedDocType = docTypes.get(position)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
