/*
 * Shows a bottom sheet that loads the document types from DeepBoxInfoViewModel, lists them with
 * the passed default checked, and hands the tapped one back. The default id travels in the
 * fragment arguments and is read in onCreate, while the callback comes from display and lives only
 * in a field. The LiveData observer in onViewCreated fills docTypes and refreshes the adapter,
 * whose rows read that list.
 */
package ch.abacus.android.deepscan.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.models.Tuple
import ch.abacus.android.deepscan.network.Status
import ch.abacus.android.deepscan.utils.DeepBoxUIUtils
import ch.abacus.android.deepscan.viewmodels.DeepBoxInfoViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Bottom sheet listing the server's document types, with a check mark on the one passed to
 * newInstance; tapping a type reports it through the callback and closes the sheet.
 */
class DocTypeBottomSheetDialog : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "DocTypeBottomSheetDialog"

        /**
         * Kept in the arguments rather than a field, so the default survives the fragment being
         * recreated.
         */
        fun newInstance(defaultDoctypeId: String): DocTypeBottomSheetDialog {
            val dialog = DocTypeBottomSheetDialog()
            dialog.arguments = Bundle().apply { putString("defaultDoctypeId", defaultDoctypeId) }
            return dialog
        }
    }

    interface Callback {
        fun onDoctypeSelected(docType: Tuple)
    }

    private val viewModel: DeepBoxInfoViewModel by viewModel()
    /**
     * Stays empty until onCreate, and stays empty without arguments, in which case no row is
     * checked.
     */
    private var defaultDoctypeId: String = ""
    private var listener: Callback? = null
    private val adapter = DocTypeAdapter()
    /**
     * Replaced as a whole on each successful load; the adapter reads it directly, so each change
     * must be followed by notifyDataSetChanged.
     */
    private var docTypes: List<Tuple> = emptyList()

    private lateinit var rootView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressIndicator: ProgressBar

    /**
     * The listener is held only in a field, so after the fragment is recreated taps only dismiss
     * the sheet.
     */
    fun display(context: Context?, listener: Callback) {
        // show only schedules the fragment transaction, so the listener is set before any row can
        // be tapped.
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager, TAG)
            this.listener = listener
        } else {
            // A non-activity context, or null, ends here.
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        defaultDoctypeId = arguments?.getString("defaultDoctypeId") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_bottom_sheet_list, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view.findViewById(R.id.rootView)
        recyclerView = view.findViewById(R.id.boxList)
        progressIndicator = view.findViewById(R.id.progressIndicator)
        // The shared list layout gets this sheet's title.
        view.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.dialog_new_item_document_type)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter

        // Tied to the view's lifecycle, so no update reaches the views after onDestroyView.
        viewModel.getDocTypes().observe(viewLifecycleOwner) { resource ->
            progressIndicator.visibility = if (resource.status == Status.LOADING) View.VISIBLE else View.GONE
            when (resource.status) {
                Status.SUCCESS -> {
                    // Null data shows as an empty list.
                    docTypes = resource.data.orEmpty()
                    adapter.notifyDataSetChanged()
                }
                // An error keeps the previous list and shows the server's message, or the generic
                // error when there is none.
                Status.ERROR -> DeepBoxUIUtils.showSnackbar(rootView, resource.message ?: getString(R.string.app_error))
                else -> {}
            }
        }
    }

    private inner class DocTypeAdapter : RecyclerView.Adapter<DocTypeViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocTypeViewHolder =
            DocTypeViewHolder(layoutInflater.inflate(R.layout.dialog_list_item_no_slider, parent, false))

        override fun getItemCount(): Int = docTypes.size

        override fun onBindViewHolder(holder: DocTypeViewHolder, position: Int) {
            holder.bind(docTypes[position])
        }
    }

    inner class DocTypeViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val mainText = view.findViewById<TextView>(R.id.main_text)
        private val subText = view.findViewById<TextView>(R.id.sub_text)
        private val checkImg = view.findViewById<ImageView>(R.id.checkImage)
        private val typeImg = view.findViewById<ImageView>(R.id.typeIcon)

        fun bind(docType: Tuple) {
            mainText.text = docType.name
            subText.visibility = View.GONE
            typeImg.visibility = View.GONE
            // Exact, case-sensitive comparison: only the row whose id equals the default gets the
            // check mark.
            checkImg.visibility = if (docType.id == defaultDoctypeId) View.VISIBLE else View.GONE
            // The choice is reported before dismiss, so the caller gets it while the sheet is
            // still attached.
            view.setOnClickListener {
                listener?.onDoctypeSelected(docType)
                dismiss()
            }
        }
    }
}
