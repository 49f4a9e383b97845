/*
 * Shows a scanned payment QR code in a bottom sheet and returns the user's choice to the host.
 * newInstance stores the raw code string in the fragment arguments. onViewCreated parses that
 * string, draws it again as an image and fills in amount, IBAN, reference, creditor and debtor.
 * When the code has an IBAN, a bank lookup fills in the bank section once a result arrives. The
 * host Context must implement QrCodeDialogListener, which is checked in onAttach; onDetach clears
 * the listener and calls cancelAll on the bank client.
 */
package ch.abacus.docscan.ux.camera

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import ch.abacus.docscan.R
import ch.abacus.docscan.lookup.DeepPayBankClient
import ch.abacus.docscan.model.ScanQRCode
import ch.abacus.docscan.model.creditorDetailsString
import ch.abacus.docscan.model.debtorDetailsString
import ch.abacus.docscan.model.field
import ch.abacus.docscan.model.structure.ScanQRCode
import ch.abacus.docscan.model.structure.ScanQRCode.QRField.amount
import ch.abacus.docscan.model.structure.ScanQRCode.QRField.iban
import ch.abacus.docscan.model.structure.ScanQRCode.QRField.reference
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

class QrCodeBottomDialog : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "ActionBottomDialog"
        private const val ARG_QR_CODE = "ARG_QR_CODE"

        /**
         * The code goes into the arguments bundle rather than a field because Android keeps
         * arguments when it recreates the fragment, so the string is still there after a
         * configuration change.
         */
        fun newInstance(qrCode: String): QrCodeBottomDialog {
            val dialog = QrCodeBottomDialog()
            val bundle = Bundle()
            bundle.putString(ARG_QR_CODE, qrCode)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Cancel reports null and the camera button reports the raw scanned string, so a null argument
     * means the user cancelled.
     */
    interface QrCodeDialogListener {
        fun qrCodeDialogDismissed(qrCode: String?)
    }

    private var qrCodeDialogListener: QrCodeDialogListener? = null
    private val deepPayBankClient = DeepPayBankClient("YOUR_DEEPPAY_API_KEY")


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Open the bottom sheet fully expanded as soon as it is shown
        dialog!!.setOnShowListener { di ->
            val bottomSheetDialog = di as BottomSheetDialog
            // design_bottom_sheet is the Material container that holds the inflated layout, and
            // BottomSheetBehavior.from needs that view rather than this fragment's root.
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!

            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return inflater.inflate(R.layout.bottom_sheet_qrcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must be built through newInstance, and the string must parse as a
        // ScanQRCode; otherwise either !! throws a NullPointerException.
        val qrCode: String = arguments?.getString(ARG_QR_CODE)!!
        val code = ScanQRCode.ScanQRCode(qrCode)!!

        // The bitmap is encoded from the raw string, not from the parsed fields, so it matches
        // what was scanned.
        val bitmap = BarcodeEncoder().encodeBitmap(qrCode, BarcodeFormat.QR_CODE, 512, 512)
        view.findViewById<ImageView>(R.id.image_qr).setImageBitmap(bitmap)
        view.findViewById<TextView>(R.id.text_value_amount).text = code.field(amount)
        view.findViewById<TextView>(R.id.text_value_iban).text = code.field(iban)
        view.findViewById<TextView>(R.id.text_value_ref).text = code.field(reference)
        view.findViewById<TextView>(R.id.text_value_creditor).text = code.creditorDetailsString()
        view.findViewById<TextView>(R.id.text_value_debtor).text = code.debtorDetailsString()

        // INVISIBLE rather than GONE keeps the bank row's space reserved, so the layout does not
        // shift when a result arrives.
        view.findViewById<TextView>(R.id.text_value_bank).text = ""
        view.findViewById<TextView>(R.id.text_label_bank).visibility = View.INVISIBLE
        // The lookup only starts when the IBAN field is non-null.
        code.field(iban)?.let { iban->
            deepPayBankClient.getDeepPayBank(iban) {
                // A null result leaves the bank label hidden and its text empty.
                it?.let {
                    view.findViewById<TextView>(R.id.text_label_bank).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.text_value_bank).text = it.details().joinToString("\n")
                }
            }
        }

        view.findViewById<Button>(R.id.button_cancel).setOnClickListener {
            qrCodeDialogListener?.qrCodeDialogDismissed(null)
            this.dismiss()
        }

        view.findViewById<Button>(R.id.button_camera).setOnClickListener {
            qrCodeDialogListener?.qrCodeDialogDismissed(qrCode)
            this.dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is taken from the attaching Context, usually the activity, not from a
        // parent fragment.
        if (context is QrCodeDialogListener) {
            qrCodeDialogListener = context
        } else {
            throw RuntimeException("$context must implement ItemClickListener")
        }
    }

    override fun onDetach() {
        qrCodeDialogListener = null
        deepPayBankClient.cancelAll()
        super.onDetach()
    }
}
