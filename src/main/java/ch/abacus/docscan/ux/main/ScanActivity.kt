/*
 * Runs the scan screen: it collects page images from the camera or the gallery, hands them to a
 * view model that processes them, and shows the pages in a swipeable pager with tabs and a
 * document-type spinner. onCreate builds the view model from the launch intent, observes the
 * pipeline state, asks for permissions and, on a fresh start only, opens the passed image, the
 * camera or the gallery. Camera and gallery results arrive in onActivityResult, and the successful
 * ones end in open(), which passes the URI to the view model. Pipeline state toggles a progress
 * overlay, and when a run ends the pager jumps to the last page. Confirm stores the session query
 * and returns the session id to the caller.
 */
package ch.abacus.docscan.ux.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import ch.abacus.docscan.R
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.pipeline.Pipeline
import ch.abacus.docscan.shallowdb.ShallowDbQueryStore
import ch.abacus.docscan.util.CapturePhotoUtils
import ch.abacus.docscan.util.hasContent
import ch.abacus.docscan.ux.adjust.AdjustActivity
import ch.abacus.docscan.ux.camera.CameraActivity
import ch.abacus.docscan.ux.camera.ProgressButton
import ch.abacus.docscan.ux.countrySelect.CountrySelectBottomDialog
import ch.abacus.docscan.ux.pager.ScanPagerAdapter
import ch.abacus.docscan.ux.zoom.ZoomActivity

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

class ScanActivity : AppCompatActivity(), KoinComponent,
    CountrySelectBottomDialog.Listener {

    private var buttonCamera: ImageButton? = null
    private var buttonConfirm: ImageButton? = null
    private var isScanning = false
    /**
     * Set in onCreate when the gallery should open first but read permission is missing. The
     * result of the request-code-1 permission dialog consumes it and opens the gallery then.
     */
    private var galleryPending = false

    private lateinit var progressLayout: ConstraintLayout
    private lateinit var progressButton: ProgressButton
    private lateinit var progressImage: ImageView
    private lateinit var stepText: TextView
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var spinner: Spinner
    private var progressBar: ProgressBar? = null
    /**
     * Camera mode used in deep box mode. handleDeepboxMode switches it to PHOTO when the camera
     * reports the no-analysis flag, and nothing here switches it back.
     */
    private var selectedMode : CameraActivity.Mode = CameraActivity.Mode.DOCUMENT

    companion object {
        const val ARG_SESSION = "session_id"

        const val ARG_IMAGE_PATH = "image_path"

        // Chooses whether the camera or the gallery is opened first
        const val ARG_DEFAULT_PICKER = "default_picker"
        /**
         * onCreate compares the view model's default picker only against DEFAULT_PICKER_CAMERA, so
         * any other value takes the gallery branch when no image path is given.
         */
        const val DEFAULT_PICKER_CAMERA = 1
        const val DEFAULT_PICKER_GALLERY = 2

        const val ARG_ESR_MODE = "esr_mode"

        const val ARG_ALLOWS_DOCUMENTS = "allows_documents"
        const val ARG_ALLOWS_INVOICES = "allows_invoices"
        const val ARG_DEEP_BOX_MODE = "deep_box_mode"

        /**
         * These codes identify activity results. The permission request in
         * checkAndRequestPermissions also uses 1, but permission results arrive in a separate
         * callback, so the two do not collide.
         */
        private const val REQUEST_GALLERY = 1
        private const val REQUEST_CAMERA = 2
        private const val READ_EXTERNAL_STORAGE_REQUEST_CODE = 31

        /**
         * Boolean flags are put only when true, and the session and image path only when non-null,
         * so in those cases the extra is absent rather than false or null.
         */
        fun createIntent(
            context: Context,
            sessionId: String?,
            defaultPicker: Int = DEFAULT_PICKER_CAMERA,
            imagePath: String? = null,
            startInESRMode: Boolean = false,
            allowsInvoices: Boolean = false,
            allowsDocuments: Boolean = false,
            deepBoxMode: Boolean = false
        ): Intent {
            val intent = Intent(context, ScanActivity::class.java)
            intent.putExtra(ARG_DEFAULT_PICKER, defaultPicker)
            if (sessionId != null) {
                intent.putExtra(ARG_SESSION, sessionId)
            }
            imagePath?.let {
                intent.putExtra(ARG_IMAGE_PATH, it)
            }
            if (startInESRMode) {
                intent.putExtra(ARG_ESR_MODE, true)
            }
            if (allowsInvoices) {
                intent.putExtra(ARG_ALLOWS_INVOICES, true)
            }
            if (allowsDocuments) {
                intent.putExtra(ARG_ALLOWS_DOCUMENTS, true)
            }
            if (deepBoxMode) {
                intent.putExtra(ARG_DEEP_BOX_MODE, true)
            }
            return intent
        }
    }

    /**
     * Created in onCreate through a factory fed with the launch intent. ViewModelProvider returns
     * the same instance after a configuration change, so pages and session survive recreation.
     */
    lateinit var viewModel: ScanActivityViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        val factory = ScanActivityViewModelFactory(intent)
        viewModel = ViewModelProvider(this, factory).get(ScanActivityViewModel::class.java)

        viewPager = findViewById<ViewPager2>(R.id.pager).apply {
            adapter = ScanPagerAdapter(this@ScanActivity)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    this@ScanActivity.onPageSelected(position)
                }
            })
        }

        // The observer is registered before initializeView, but LiveData delivers values only once
        // the activity is started, so the views it touches are bound by then.
        viewModel.pipelineState.observe(this, Observer { onPipelineChangeState(it) })
        initializeView()
        // The result covers only the camera and write permissions. The request also runs on
        // recreation, before the early return below.
        val permissionsGranted = checkAndRequestPermissions()
        // On recreation, skip relaunching the camera or gallery; the view model already holds the
        // session state.
        if (savedInstanceState != null) return

        val imagePath  = viewModel.imagePath
        val defaultPicker = viewModel.defaultPicker

        // Priority is an explicit image path, then the camera, then the gallery. The gallery opens
        // at once if the camera and write permissions are already granted or read is granted;
        // showGallery itself requests read if it is still missing.
        if (imagePath != null) {
            open(imagePath.toUri())
        } else if(defaultPicker == DEFAULT_PICKER_CAMERA) {
            showCamera()
        } else if (permissionsGranted || ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            showGallery()
        } else {
            galleryPending = true
        }
    }

    override fun onResume() {
        super.onResume()
        // The pipeline holds the activity as its context only between resume and pause, and gets
        // null while paused.
        viewModel.pipeline.updateContext(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel.pipeline.updateContext(null)
    }

    /**
     * Returns true only when both camera and write permissions are granted. Otherwise it requests
     * the missing ones with code 1 and returns false at once, before the user answers.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val writeExternalStorageGranted = ContextCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        val cameraGranted = ContextCompat.checkSelfPermission(
            this, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

        val permissionsNeeded = mutableListOf<String>()
        if (!cameraGranted) permissionsNeeded.add(Manifest.permission.CAMERA)
        if (!writeExternalStorageGranted) permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (permissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this, permissionsNeeded.toTypedArray(), 1
            )
            return false
        }

        return true
    }

    /**
     * isScanning makes the overlay and confirm button change visibility only on transitions
     * between active and inactive. Every active update still refreshes the step name and progress.
     */
    private fun onPipelineChangeState(pipelineState: Pipeline.State) {
        if (pipelineState.active) {
            if (!isScanning) {
                isScanning = true
                buttonConfirm?.visibility = View.INVISIBLE
                progressLayout.visibility = View.VISIBLE
            }
            stepText.text = pipelineState.currentStepName
            progressButton.progress = pipelineState.completion.toFloat()
            progressLayout.invalidate()
        }
        else {
            if (isScanning) {
                isScanning = false
                buttonConfirm?.visibility = View.VISIBLE
                progressLayout.visibility = View.INVISIBLE
                // After a run, the last page is selected. With 3 pages this is item 2.
                // onPageSelected is then called directly so the current page and spinner are
                // refreshed right away.
                viewPager.setCurrentItem((viewPager.adapter?.itemCount ?: 0) - 1)
                onPageSelected(viewPager.currentItem)
            }

            // This runs on every inactive state, not only on the transition, so repeated inactive
            // states forward the page each time.
            viewModel.onScanPageScanned(pipelineState.scanPage)

            // Resource id 0 clears the image shown in the overlay.
            progressImage.setImageResource(0)

            progressLayout.invalidate()
        }
    }

    /**
     * Hides the tab strip when there is exactly one page and makes the page at the given position
     * current. For example, position 1 with 3 pages selects scanPages[1].
     */
    private fun onPageSelected(position: Int) {
        try {
            (viewPager.adapter as ScanPagerAdapter).run {
                if(itemCount == 1) {
                    tabLayout.visibility = View.INVISIBLE
                } else {
                    tabLayout.visibility = View.VISIBLE
                }
                // The current scan page is the selected one. With no pages the lookup throws and
                // clears the current page below.
                viewModel.currentScanPage = scanPages[position]
            }
        } catch (e: IndexOutOfBoundsException) {
            viewModel.currentScanPage = null

            System.out.print(e.stackTrace)
        }
        // The spinner shows only when the view model gives a selected index and deep box mode is
        // off. Setting the selection can fire the item listener, which didSelectSpinnerItem
        // filters.
        if(viewModel.getSpinnerSelectedIndex() != null && !viewModel.deepBoxMode) {
            spinner.visibility = when(viewModel.getSpinnerVisible()) {
                true -> View.VISIBLE
                false -> View.INVISIBLE
            }
            spinner.setSelection(viewModel.getSpinnerSelectedIndex()!!)
        } else {
            spinner.visibility = View.INVISIBLE
        }
    }

    /**
     * A selection whose type is the same instance as the page's current type does nothing. A
     * different type is applied and the page is reprocessed, but only after its processing is
     * complete, so a page still being processed keeps its type.
     */
    private fun didSelectSpinnerItem(selectedDocumentType: DocumentType) {
        val scanPage = viewModel.currentScanPage
        scanPage?.let {
            val isDocumentTypeSameAsPrevious = (selectedDocumentType === it.documentType)
            if (!isDocumentTypeSameAsPrevious && it.processingComplete) {
                it.documentType = selectedDocumentType
                processScanPage(it)
            }
        }
    }

    /**
     * Only a back key outside scanning reaches super. During scanning the back key, and at any
     * time every other key, returns false without calling super, so the default key handling is
     * not started for them.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !isScanning) {
            super.onKeyDown(keyCode, event)
            return true
        }

        return false
    }

    override fun onBackPressed() {
        // A screen launched without a session id deletes the view model's session and its pages
        // when the user backs out.
        if(intent.getStringExtra(ARG_SESSION) == null) {
            viewModel.deleteSessionAndScanPages()
        }
        super.onBackPressed()
    }

    /**
     * Needs viewPager and viewModel to be set first, because the tab mediator attaches to the
     * pager and setupSpinner reads the view model. The mediator's empty configure block leaves the
     * tabs unlabeled.
     */
    private fun initializeView() {
        progressLayout = findViewById(R.id.progress)
        val progressButton = findViewById<ProgressButton>(R.id.progressButton)
        progressButton.centerVisible = false
        this.progressButton = progressButton
        progressImage = findViewById(R.id.image_qr)
        stepText = findViewById(R.id.scanStep)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)

        this.tabLayout = tabLayout
        spinner = findViewById(R.id.spinner)
        progressBar = findViewById(R.id.progressBar)
        val buttonCamera = findViewById<ImageButton>(R.id.buttonCamera).apply {
            setOnClickListener { showCamera() }
            setOnLongClickListener {
                showGallery()
                return@setOnLongClickListener true
            }
        }
        this.buttonCamera = buttonCamera

        val buttonConfirm = findViewById<ImageButton>(R.id.buttonConfirm).apply {
            // onConfirm runs first, so the query is stored before the session id is returned. Only
            // Error subclasses are turned into RESULT_CANCELED, and finish runs in every case.
            setOnClickListener {
                try {
                    onConfirm()
                    val intent = Intent("return_scan_result")
                    intent.putExtra(ARG_SESSION, viewModel.sessionGuid)
                    setResult(RESULT_OK, intent)
                } catch (e: Error) {
                    setResult(RESULT_CANCELED)
                } finally {
                    finish()
                }
            }
        }
        this.buttonConfirm = buttonConfirm

        TabLayoutMediator(
            tabLayout, (viewPager)
        ) { _, _ -> }.attach()
        setupSpinner()
    }

    private fun onConfirm() {
        // A null page list is stored as an empty list.
        ShallowDbQueryStore.updateQueryForScanSession(
            viewModel.sessionGuid,
            viewModel.getScanPages() ?: ArrayList(),
            this
        )
    }

    fun setupSpinner() {
        // When the spinner is hidden, it gets neither an adapter nor a listener.
        if(!viewModel.getSpinnerVisible()) {
            spinner.visibility = View.INVISIBLE
            return
        }

        val adapter = ArrayAdapter.createFromResource(
            this,
            viewModel.getSpinnerItems(),
            R.layout.view_spinner_item
        )

        adapter.setDropDownViewResource(R.layout.spin_item)

        spinner.adapter = adapter
        spinner.setSelection(0)

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?,
                                        selectedItemView: View?,
                                        position: Int, l: Long) {
                // The spinner position is mapped to a document type by the view model, so the item
                // resource and the mapping must stay in the same order.
                val type = viewModel.spinnerDocumentType(position)
                didSelectSpinnerItem(type)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun showCamera() {
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra(ARG_ESR_MODE, viewModel.esrMode)
        // QR or ESR capture needs invoices allowed and deep box mode off. For example, with
        // esrMode, allowsInvoices and deepBoxMode all true, the flag is false and the mode falls
        // through to selectedMode.
        val esrQrEnabled = viewModel.allowsInvoices && !viewModel.deepBoxMode
        intent.putExtra("esr_qr_enabled", esrQrEnabled)
        intent.putExtra("ARG_MODE_SELECTOR_ENABLED", viewModel.deepBoxMode)
        // Passes the current page count, or 0 when the live data has no value yet.
        intent.putExtra("NUMBER_OF_IMAGES", viewModel.scanPageLiveData.value?.size ?: 0)

        val mode = when {
            viewModel.esrMode && esrQrEnabled -> CameraActivity.Mode.ESR
            viewModel.deepBoxMode -> selectedMode
            else -> CameraActivity.Mode.DOCUMENT
        }
        intent.putExtra("ARG_MODE", mode.value)

        try {
            // Start the activity for a result and then use a separate method to handle the result.
            startActivityForResult(intent, REQUEST_CAMERA)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When read permission is missing, this only requests it. The grant re-enters through
     * onRequestPermissionsResult, which calls showGallery again.
     */
    private fun showGallery() {
        // Check if read permission is granted
        val readExternalStoragePermission = ContextCompat.checkSelfPermission(
            this, Manifest.permission.READ_EXTERNAL_STORAGE
        )

        if (readExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted, proceed with the picker
            val photoPicker = Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            photoPicker.type = "image/*"
            startActivityForResult(photoPicker, REQUEST_GALLERY)
        } else {
            // Request permission
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                READ_EXTERNAL_STORAGE_REQUEST_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The read request opens the gallery only when its first result is a grant.
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showGallery()
            }
        } else if (requestCode == 1 && galleryPending) {
            galleryPending = false
            showGallery()
        }
    }

    /**
     * Gallery results are handled first, so the null-data branch only sees other requests. There,
     * a result without data ends scanning and closes the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_GALLERY) {
            // The gallery request code is 1
            val contentUri = data?.data

            /* If we have not selected image form gallery so open our
             * camera and fetch image */
            if (contentUri == null) {
                // No picked image, for example after a cancel, falls back to the camera.
                showCamera()
                return
            }

            if (viewModel.deepBoxMode) {
                handleDeepboxMode(data)
            }

            open(contentUri)
        } else if (data == null) {
            isScanning = false
        finish()
            return
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // In deep box mode, the camera's no-analysis flag must be applied before the view
            // model handles the result.
            handleDeepboxMode(data)
            viewModel.handleCameraResult(data, this)

            // The camera must return CAPTURE_DATA with an OK result, or the non-null assertion
            // throws. The capture is inserted into the device gallery before it is opened.
            val uri = data.getStringExtra("CAPTURE_DATA")!!.toUri()

            CapturePhotoUtils.insertImage(contentResolver, uri, "OCR Capture", "OCR Capture")

            open(uri)
        } else if (requestCode == REQUEST_CAMERA && resultCode == CameraActivity.RESULT_GALLERY) {
            if (viewModel.deepBoxMode) {
                handleDeepboxMode(data)
            }
            showGallery()
        }
    }

    /**
     * A missing no-analysis flag reads as false, which turns analysis on. When the flag is
     * present, analysis is turned off and the camera mode stays PHOTO for the next captures.
     * Outside deep box mode, this method does nothing.
     */
    private fun handleDeepboxMode(data: Intent) {
        if (viewModel.deepBoxMode) {
            viewModel.performAnalysisSteps = !data.getBooleanExtra("DEEPBOX_MODE_NO_ANALYSIS", false)
            if(data.getBooleanExtra("DEEPBOX_MODE_NO_ANALYSIS", false)) {
                selectedMode = CameraActivity.Mode.PHOTO
            }
        }
    }

    private fun processScanPage(scanPage: ScanPage) {
        viewModel.process(scanPage, this, viewModel.sessionGuid)
    }

    fun launchZoomActivity(scanPage: ScanPage) {
        // Zoom and adjust open only while the confirm button is clickable.
        if (buttonConfirm?.isClickable==true) {
            val intent = ZoomActivity.createIntent(this, scanPage.id)
            startActivity(intent)
        }
    }

    fun launchAdjustActivity(scanPageGuid: String) {
        if (buttonConfirm?.isClickable==true) {
            val intent =  AdjustActivity.createIntent(this, scanPageGuid,
                viewModel.sessionGuid, viewModel.deepBoxMode)
            startActivity(intent)
        }
    }

    override fun countryDialogDismissed(country: String) {
        viewModel.countryDialogDismissed(country)
    }

    /**
     * A URI without content shows a retry snackbar and stops. Only on success is the progress bar
     * hidden after handing the URI to the view model.
     */
    fun open(uri: Uri) {
        if(!uri.hasContent(this)) {
            Snackbar.make(progressImage, getString(R.string.an_error_occurred_retry), Snackbar.LENGTH_SHORT).show()
            return
        }
        viewModel.open(uri, this)
        progressBar?.visibility = View.GONE
    }

    fun save() {

    }

}
