/*
 * Shows one scanned page in a pager. The fragment passes its position and page GUID from its
 * arguments to a view model and observes that model's page LiveData. Each non-null update is
 * posted to this fragment's background handler and then run again on the UI thread. There the page
 * is drawn in one of three ways: a redrawn QR (CH) code with its fields, a rendered ESR image, or
 * the scanned bitmap with zoom and adjust actions. The views are bound in onCreateView; LiveData
 * owned by the fragment delivers only once it is started, which is after that.
 */
package ch.abacus.docscan.ux.pager

import android.os.Bundle
import android.os.FileObserver
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import ch.abacus.docscan.R
import ch.abacus.docscan.model.ScanEsrCode
import ch.abacus.docscan.model.ScanQRCode
import ch.abacus.docscan.model.creditorAddress
import ch.abacus.docscan.model.debtorAddress
import ch.abacus.docscan.model.esrImage
import ch.abacus.docscan.model.field
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanQRCode
import ch.abacus.docscan.ux.main.ScanActivity
import ch.abacus.documentscanner.model.structure.ScanEsrCode

import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

class ScanPageFragment : Fragment() {

    private lateinit var viewModel: ScanPageFragmentViewModel
    /**
     * Every render stops this observer before it draws, if one is set.
     */
    internal var fileObserver: FileObserver? = null

    companion object {
        private const val ARG_SECTION_NUMBER = "ARG_SECTION_NUMBER"
        /**
         * Public because the click listeners read the GUID back from the arguments.
         */
        const val SCAN_PAGE_GUID = "SCAN_PAGE_GUID"

        @JvmStatic
        fun newInstance(sectionNumber: Int, scanPageGuid: String): ScanPageFragment {
            return ScanPageFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                    putString(SCAN_PAGE_GUID, scanPageGuid)
                }
            }
        }
    }

    /**
     * Each fragment holds the views of its own page; onCreateView sets them.
     */
    lateinit var receiptImageView: ImageView
    lateinit var qrLayout: ConstraintLayout
    lateinit var qrImageView: ImageView
    lateinit var textValueAmount: TextView
    lateinit var textValueCurrency: TextView
    lateinit var textValueCreditor: TextView
    lateinit var textValueCreditorAddress: TextView
    lateinit var textValueDebitor: TextView
    lateinit var textValueDebitorAddress: TextView
    lateinit var textValueIban: TextView
    lateinit var textValueRef: TextView
    lateinit var buttonAdjust: ImageButton

    /**
     * Each fragment instance starts its own HandlerThread when it is constructed; that thread is
     * quit in onDestroy.
     */
    internal val bgHandler: Handler = HandlerThread("HandlerThread").run {
        start()
        // The Handler is bound to the new thread's looper, so posted blocks run off the main
        // thread.
        Handler(looper)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ScanPageFragmentViewModel::class.java).apply {
            // The fallbacks apply only when there is no arguments bundle at all. If the bundle
            // lacks the key, getInt returns 0, not 1.
            index = arguments?.getInt(ARG_SECTION_NUMBER) ?: 1
            scanPageGuid = arguments?.getString(SCAN_PAGE_GUID) ?: ""
        }

        // If the view model has no LiveData, nothing is observed and the page never renders.
        viewModel.scanPageLiveData?.observe(this, Observer { scanPage ->

            if (scanPage == null) {
                return@Observer
            }

            // dispatching to a background thread to not block the UI thread
            bgHandler.post {

                // back on the UI thread: stop any file observer and show the page content, unless
                // the fragment is gone by then (its screen was recreated)
                activity?.runOnUiThread {
                    // A result that arrives after the fragment is detached would touch views that
                    // are no longer shown, so it is dropped.
                    if (!isAdded) return@runOnUiThread

                    // Stops watching before the content is replaced.
                    fileObserver?.also {it.stopWatching()}

                    when {

                        // The branch order decides precedence: a page with both a QR code and an
                        // ESR code shows the QR code, and the scanned image shows only when
                        // neither is set.
                        scanPage.qrCode != null         -> {
                            scanPage.qrCode?.also {
                                ScanQRCode.ScanQRCode(it)?.also { qrCode ->
                                    updateWithQrCode(qrCode)
                                }
                            }
                        }

                       scanPage.esrCode != null         -> {
                           scanPage.esrCode?.also {
                               ScanEsrCode(it)?.also { esrCode ->
                                   updateWithEsrCode(esrCode)
                               }
                            }
                        }

                        else                            -> {
                            updateWithScanPage(scanPage)
                        }

                    }

                }
            }
        })
    }

    /**
     * Unlike the other two renderers, this one wires the zoom and adjust actions to the page
     * shown.
     */
    internal fun updateWithScanPage(scanPage: ScanPage) {
        // clicking the scan page opens the zoom view, but only once processing is complete
        receiptImageView.setOnClickListener {
            // A null processingComplete counts as not complete, so taps do nothing.
            if (scanPage.processingComplete != true) {
                return@setOnClickListener
            }
            arguments?.getString(SCAN_PAGE_GUID)?.also { scanPageGuid ->
                (activity as? ScanActivity)?.also { scanActivity ->
                    scanActivity.launchZoomActivity(scanPage)
                }
            }
        }

        // adjust button
        buttonAdjust.setOnClickListener {
            // The adjust screen gets the GUID from the arguments, not from the ScanPage. If the
            // key is missing, the tap does nothing.
            arguments?.getString(SCAN_PAGE_GUID)?.also {scanPageGuid ->
                (activity as? ScanActivity)?.also { scanActivity ->
                    scanActivity.launchAdjustActivity(scanPageGuid)
                }
            }
        }
        // The adjust action is offered only when the page image has a perimeter. INVISIBLE keeps
        // its layout space, so the layout does not shift.
        if (scanPage.image?.perimeter == null) {
            buttonAdjust.visibility = View.INVISIBLE
        } else {
            buttonAdjust.visibility = View.VISIBLE
        }

        receiptImageView.visibility = View.VISIBLE
        // Hides any QR content from an earlier render of this page.
        qrLayout.visibility = View.INVISIBLE

        // load the page bitmap into the image view
        viewModel.bitmap(scanPage, receiptImageView)
    }

    /**
     * Clears both listeners so taps left from an earlier image render do nothing. Any exception,
     * for example from requireContext on a detached fragment, is logged under "FRAMES" and
     * swallowed. The result is either Glide's target or Log.d's return value, and the caller
     * ignores it.
     */
    internal fun updateWithEsrCode(esrCode: ScanEsrCode): Any {
        // we show the rendered ESR slip in the receipt image view
        return try {
            receiptImageView.setOnClickListener(null)
            buttonAdjust.setOnClickListener(null)
            buttonAdjust.visibility = View.INVISIBLE

            receiptImageView.visibility = View.VISIBLE
            val image = esrCode.esrImage(requireContext())
            Glide.with(receiptImageView)
                .load(image)
                .centerInside()
                .into(receiptImageView)

        } catch (e: Exception) {
            Log.d("FRAMES", Log.getStackTraceString(e))
        }
    }


    internal fun updateWithQrCode(qrCode: ScanQRCode) {
        // we populate the text fields with the known values coming from the QR (CH) code
        val barcodeEncoder = BarcodeEncoder()
        // Draws the QR symbol again from its raw text as a 512 by 512 pixel bitmap, rather than
        // using the scanned pixels.
        val bitmap = barcodeEncoder.encodeBitmap(qrCode.rawText, BarcodeFormat.QR_CODE , 512, 512)

        receiptImageView.visibility = View.INVISIBLE
        qrLayout.visibility = View.VISIBLE
        qrImageView.setImageBitmap(bitmap)
        textValueAmount.setText(qrCode.field(ScanQRCode.QRField.amount))
        textValueCurrency.setText(qrCode.field(ScanQRCode.QRField.currency))
        textValueCreditor.setText(qrCode.field(ScanQRCode.QRField.creditorName))
        // The address parts are joined into one line, so ["A", "B"] shows as "A, B".
        textValueCreditorAddress.setText(qrCode.creditorAddress().joinToString(", "))
        textValueDebitor.setText(qrCode.field(ScanQRCode.QRField.debtorName))
        textValueDebitorAddress.setText(qrCode.debtorAddress().joinToString(", "))
        textValueIban.setText(qrCode.field(ScanQRCode.QRField.iban))
        textValueRef.setText(qrCode.field(ScanQRCode.QRField.reference))
        // Removes the zoom and adjust actions, since a QR page has no scanned image to open.
        receiptImageView.setOnClickListener (null)
        buttonAdjust.setOnClickListener (null)
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_scan_page, container, false)
        receiptImageView = root.findViewById(R.id.receiptImage)
        qrLayout = root.findViewById(R.id.qrLayout)
        qrImageView = root.findViewById(R.id.qrImageView)
        textValueAmount = root.findViewById(R.id.text_value_amount)
        textValueCurrency = root.findViewById(R.id.text_value_currency)
        textValueCreditor = root.findViewById(R.id.text_value_creditor)
        textValueCreditorAddress = root.findViewById(R.id.text_value_creditor_address)
        textValueDebitor = root.findViewById(R.id.text_value_debitor)
        textValueDebitorAddress = root.findViewById(R.id.text_value_debitor_address)
        textValueIban = root.findViewById(R.id.text_value_iban)
        textValueRef = root.findViewById(R.id.text_value_ref)
        // The adjust button has the view id buttonCrop.
        buttonAdjust = root.findViewById(R.id.buttonCrop)
        return root
    }

    override fun onDestroy() {
        // quitSafely lets messages that are already due finish and then stops the thread. Blocks
        // posted later never run.
        bgHandler.looper.quitSafely()
        super.onDestroy()
    }
}
