/*
 * Shows a recognised ESR code in a bottom sheet that opens fully expanded, with its amount,
 * account, reference and bank details. The hosting activity must implement EsrCodeDialogListener
 * and is picked up in onAttach. Cancel reports null and the camera button reports the code string,
 * each before the sheet dismisses itself. On detach the listener is dropped and cancelAll is
 * called on deepPayBankClient.
 */
package ch.abacus.docscan.ux.camera

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import ch.abacus.docscan.R
import ch.abacus.docscan.lookup.DeepPayBankClient
import ch.abacus.docscan.model.ScanEsrCode
import ch.abacus.docscan.model.bank
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class EsrCodeBottomDialog : BottomSheetDialogFragment() {
  private var esrCodeDialogListener: EsrCodeDialogListener? = null
  private val deepPayBankClient = DeepPayBankClient("YOUR_DEEPPAY_API_KEY")

  companion object {
    const val TAG = "EsrActionBottomDialog"
    private const val ARG_ESR_CODE = "ARG_ESR_CODE"
        
    fun newInstance(esrCode: String): EsrCodeBottomDialog {
      val fragment = EsrCodeBottomDialog()
      val args = Bundle()
      args.putString(ARG_ESR_CODE, esrCode)
      fragment.arguments = args
      return fragment
    }
  }

  interface EsrCodeDialogListener {
    fun esrCodeDialogDismissed(esrCode: String?)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    Log.d("FRAME", "onCreateView1")
    // A DialogFragment creates its dialog before onCreateView, which the !! relies on. Once shown,
    // the sheet's Material container is set to STATE_EXPANDED, so it opens at full height.
    dialog!!.setOnShowListener { dialog ->
      val bottomSheetDialog = dialog as BottomSheetDialog
      val bottomSheet: View? =
        bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)
      val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet!!)
      behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    Log.d("FRAME", "onCreateView2")
    return inflater.inflate(R.layout.bottom_sheet_esrcode, container, false)


  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    Log.d("FRAME", "onViewCreated1")
    super.onViewCreated(view, savedInstanceState)
    
    // The string comes from newInstance.
    val esrCodeString = arguments?.getString(ARG_ESR_CODE)!!

    // CameraActivity passes only strings for which ScanEsrCode returned a non-null value.
    val esrCode = ScanEsrCode(esrCodeString)!!
    
    view.findViewById<TextView>(R.id.text_value_amount).text = esrCode.amount
    view.findViewById<TextView>(R.id.text_value_iban).text = esrCode.accNum
    view.findViewById<TextView>(R.id.text_value_ref).text = esrCode.refNum
    // Without a bank match the text is null and the field stays empty.
    view.findViewById<TextView>(R.id.text_value_bank).text =
      esrCode.bank(requireContext())?.details()?.joinToString(separator = "\n")
    
    view.findViewById<Button>(R.id.button_cancel).setOnClickListener {
      // Null tells the activity to resume reading frames.
      esrCodeDialogListener?.esrCodeDialogDismissed(null)
      dismiss()
    }

    view.findViewById<Button>(R.id.button_camera).setOnClickListener {
      // The activity stores this string and takes the picture.
      esrCodeDialogListener?.esrCodeDialogDismissed(esrCodeString)
      dismiss()
    }
    
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Attaching to a host that lacks the listener throws, so the callbacks always have a receiver.
    if (context is EsrCodeDialogListener) {
      esrCodeDialogListener = context
    } else {
      throw RuntimeException("$context must implement ItemClickListener")
    }
  }

  override fun onDetach() {
    // Dropped so that no callback reaches the activity after detach.
    esrCodeDialogListener = null

    deepPayBankClient.cancelAll()
    
    super.onDetach()
  }
}
