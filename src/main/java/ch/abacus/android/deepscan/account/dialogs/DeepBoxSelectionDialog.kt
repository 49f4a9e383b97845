/*
 * A bottom sheet lists groups of boxes, each group expandable to its boxes, and lets the user pick
 * one box or, with multiple selection, several. It reports the choice through Callback.
 * newInstance stores the input lists as JSON in the arguments, onCreate decodes them, and
 * onViewCreated builds the list. Searching rebuilds filteredDeepBoxes from deepBoxes, while
 * updateData replaces both after a reload. The choice lives in selectedBoxes and selectedBoxesIds,
 * which row clicks in BoxViewHolder change and the select button reads.
 */
package ch.abacus.android.deepscan.account.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.databinding.DialogItemSelectionBinding
import ch.abacus.android.deepscan.models.Box
import ch.abacus.android.deepscan.models.DeepBox
import ch.abacus.android.deepscan.utils.ViewUtils

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Locale

class DeepBoxSelectionDialog : BottomSheetDialogFragment() {

    /**
     * binding unwraps with !!, so it may only be read once onCreateView has set _binding.
     */
    private var _binding: DialogItemSelectionBinding? = null
    private val binding get() = _binding!!
    /**
     * deepBoxes is the complete list and filteredDeepBoxes is what the adapter shows. Both are
     * lateinit and first assigned in putArgs during onCreate, so nothing may read them earlier.
     */
    private lateinit var deepBoxes: ArrayList<DeepBox>
    private lateinit var filteredDeepBoxes: ArrayList<DeepBox>
    private lateinit var adapter: DeepBoxAdapter
    var listener: Callback? = null
    var multipleSelection: Boolean = false
    /**
     * Parent groups gathered for the multi-select result when the select button is pressed.
     */
    private var selectedDeepBoxes: ArrayList<DeepBox> = ArrayList()
    /**
     * selectedBoxes holds the chosen Box objects and selectedBoxesIds their boxNodeId strings. Row
     * binding reads the ids to draw check marks, and the select button sends the Box objects.
     */
    var selectedBoxes: ArrayList<Box> = ArrayList()
    lateinit var selectedBoxesIds: ArrayList<String>

    /**
     * Runs on every destruction, whether the sheet was cancelled, dismissed after a choice, or
     * torn down with its host.
     */
    override fun onDestroy() {
        listener?.dismissDialog()
        super.onDestroy()
    }

    /**
     * Gives each input a fixed key so it can be restored when the fragment is recreated. putArgs
     * reads back exactly these three keys.
     */
    private fun getArgs(deepBoxes: List<DeepBox>, selectedBoxes: List<String>, multiSelection: Boolean): Bundle {
        val bundle = Bundle()
        bundle.putString("deepBoxes", Gson().toJson(deepBoxes))
        bundle.putString("selectedBoxes", Gson().toJson(selectedBoxes))
        bundle.putBoolean("multiSelectionEnabled", multiSelection)
        return bundle
    }

    /**
     * Gson decodes the List types into ArrayList instances, which these ArrayList-typed fields
     * need.
     */
    private fun putArgs(arguments: Bundle?) {
        deepBoxes = Gson().fromJson(
            arguments?.getString("deepBoxes"),
            object : TypeToken<List<DeepBox>>() {}.type
        )
        // Both names point to the same list here, so the full list is shown first. The search
        // filter later replaces filteredDeepBoxes with a different list, leaving deepBoxes
        // untouched, while updateData replaces both.
        filteredDeepBoxes = deepBoxes

        // The decoded id list stays mutable, because row clicks add ids to it and remove them.
        selectedBoxesIds = Gson().fromJson(
            arguments?.getString("selectedBoxes"),
            object : TypeToken<List<String>>() {}.type
        )
        // Without arguments the flag falls back to false, which means single selection.
        multipleSelection = arguments?.getBoolean("multiSelectionEnabled") ?: false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Applies the enter and exit animation style to the dialog window.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    /**
     * Shows the dialog on the given activity unless a dialog with [TAG] is already shown.
     **/
    fun display(context: Context?, listener: Callback) {
        // The listener is assigned before the duplicate check, so it is replaced even when a sheet
        // with TAG is already shown and no new one appears.
        when (context) {
            is AppCompatActivity -> {
                this.listener = listener
                if (context.supportFragmentManager.findFragmentByTag(TAG) == null) {
                    show(context.supportFragmentManager, TAG)
                }
            }
            else -> {
                throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
            }
        }
    }

    /**
     * A host that implements Callback becomes the listener here. This also restores a listener
     * after recreation, when the one passed to display is gone.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DeepBoxSelectionDialog.Callback) {
            this.listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, because view setup reads the lists and the selection
        // flag.
        putArgs(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogItemSelectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Needs the binding created in onCreateView.
        initializeDialog()
        setupToolbar()
        binding.txtTitle.text = getString(R.string.dialog_choose_box)
    }

    /**
     * Runs on first view creation and again after each updateData.
     */
    private fun initializeDialog() {
        refViews()
        setupRecyclerView()
        refreshList()
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationOnClickListener {
            dialog?.cancel()
        }
    }

    private fun refViews() {

        // INVISIBLE keeps the button's space in the layout. In multiple mode, row clicks later
        // switch it by whether anything is selected.
        binding.selectButton.visibility = when(multipleSelection) {
            true -> View.VISIBLE
            false -> View.INVISIBLE
        }

        binding.selectButton.setOnClickListener {
            // The chosen boxes are matched back to their parent groups by deepBoxNodeId among all
            // groups, unfiltered. selectedDeepBoxes is never cleared, so it grows on each press.
            selectedBoxes.forEach { selectedBox ->
                val deepBox = deepBoxes.firstOrNull{ deepBox ->
                    deepBox.deepBoxNodeId == selectedBox.deepBoxNodeId
                }
                if (deepBox != null) { selectedDeepBoxes.add(deepBox) }
            }
            listener?.onDeepBoxSelected(selectedDeepBoxes, selectedBoxes, false)
            dismiss()
        }

        // Turns preselected ids into Box objects by searching every group. For example, ids ["a"]
        // and a group containing box a put that box into selectedBoxes, so the select button sends
        // it even if the user taps nothing.
        selectedBoxesIds.forEach { selectedBoxNodeId ->
            filteredDeepBoxes.forEach { deepBox ->
                val box = deepBox.boxes.firstOrNull { box ->
                    box?.boxNodeId == selectedBoxNodeId
                }
                if (box != null) { selectedBoxes.add(box) }
            }
        }

        // The list is filtered on every keystroke. Submit returns true to mark the event handled
        // without doing anything more.
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                override fun onQueryTextChange(newText: String?): Boolean {
                    if (newText != null) {
                        updateListView(newText)
                    }
                    return true
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    return true
                }
            })
    }

    /**
     * Keeps only the boxes whose name contains the query, ignoring case in the default locale, and
     * drops groups left with no boxes. For example, query "inv" on a group with "Invoices" and
     * "Receipts" keeps a copy holding only "Invoices". An empty query matches every named box.
     * refreshList is not called here, so the empty view does not change while searching.
     */
    private fun updateListView(searchString: String) {
        filteredDeepBoxes = ArrayList()
        deepBoxes.forEach { deepBox ->
            val deepBoxFiltered = DeepBox(
                deepBoxNodeId = deepBox.deepBoxNodeId,
                name = deepBox.name,
                boxPolicy = deepBox.boxPolicy,
                companyId = deepBox.companyId,
                boxes = deepBox.boxes
            )
            val boxList = ArrayList<Box>()
            deepBox.boxes.forEach { box ->
                if (box?.name?.lowercase(Locale.getDefault())
                        ?.contains(searchString.lowercase(Locale.getDefault())) == true
                ) {
                    boxList.add(box)
                }
            }
            deepBoxFiltered.boxes =  boxList
            if (!deepBoxFiltered.boxes.isNullOrEmpty()) {
                filteredDeepBoxes.add(deepBoxFiltered)
            }
        }
        setupRecyclerView()
    }

    /**
     * A new adapter is attached on each call, so every row binds afresh from the current
     * filteredDeepBoxes.
     */
    private fun setupRecyclerView() {
        adapter = DeepBoxAdapter()
        binding.itemList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@DeepBoxSelectionDialog.adapter
        }
    }

    /**
     * With an empty list it shows the empty view and a retry button. Retry asks the listener to
     * reload and shows progress. updateData later hides the progress, and retryFailed brings the
     * retry button back.
     */
    private fun refreshList() {
        if (filteredDeepBoxes.isEmpty()) {
            binding.emptyView.visibility = View.VISIBLE
            binding.retryButton.visibility = View.VISIBLE
            binding.retryButton.setOnClickListener {
                listener?.onReloadBoxes()
                binding.progressIndicator.visibility = View.VISIBLE
                binding.retryButton.visibility = View.GONE
            }
        } else {
            binding.emptyView.visibility = View.GONE
            binding.retryButton.visibility = View.GONE
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Points both the full and the shown list at newItems, hides progress, and rebuilds the view
     * and its listeners. It uses binding, so the view must exist.
     */
    fun updateData(newItems: ArrayList<DeepBox>) {
        filteredDeepBoxes = ArrayList()
        filteredDeepBoxes = newItems
        deepBoxes = newItems

        binding.progressIndicator.visibility = View.GONE
        this.initializeDialog()
    }

    fun retryFailed() {
        // Waits 2000 ms on the main thread, then swaps the progress indicator back for the retry
        // button.
        Handler(Looper.getMainLooper()).postDelayed({
            binding.progressIndicator.visibility = View.GONE
            binding.retryButton.visibility = View.VISIBLE
            }, 2000)
    }

    /**
     * One row per group: a header, plus a sublist of box rows that is rebuilt on each bind.
     * viewExpanded belongs to the holder and drives the header toggle.
     */
    inner class BoxViewHolder(view: View, val parent: ViewGroup) : RecyclerView.ViewHolder(view) {

        private var deepBox: DeepBox? = null
        private val mainText: TextView = view.findViewById(R.id.main_text)
        val subList: LinearLayout = view.findViewById(R.id.subList)
        val expandImageView: ImageView = view.findViewById(R.id.expandImageView)
        val numberOfBoxes: TextView = view.findViewById(R.id.numberOfBoxes)
        private var headerView: View = view.findViewById(R.id.headerView)

        var viewExpanded: Boolean = true


        fun bind(deepBox: DeepBox) {
            this.deepBox = deepBox
            // A recycled holder still contains the rows of its previous DeepBox
            subList.removeAllViews()
            // Each box gets its own inflated row with a click handler. The check mark shows
            // whether its id is in selectedBoxesIds.
            for (boxs in deepBox.boxes) {
                val itemView = layoutInflater.inflate(
                    R.layout.dialog_list_item_box_list,
                    parent,
                    false
                )
                val checkImage = itemView.findViewById<ImageView>(R.id.checkImage)
                val boxMainText = itemView.findViewById<TextView>(R.id.main_text)
                boxMainText.text = boxs?.name
                itemView.setOnClickListener {
                    // Only boxes whose policy allows canAddQueue can be chosen; any other box only
                    // shows a toast.
                    if (boxs?.boxPolicy?.canAddQueue == true) {
                        if (this@DeepBoxSelectionDialog.multipleSelection) {
                            // The Box list is toggled by equality and the id list separately. The
                            // check mark follows the id list.
                            if (selectedBoxes.contains(boxs)) {
                                selectedBoxes.remove(boxs)
                            } else {
                                selectedBoxes.add(boxs)
                            }

                            if (selectedBoxesIds.contains(boxs.boxNodeId)) {
                                selectedBoxesIds.remove(boxs.boxNodeId)
                                checkImage.visibility = View.GONE
                            } else {
                                // A missing id is stored as an empty string.
                                selectedBoxesIds.add(boxs.boxNodeId ?: "")
                                checkImage.visibility = View.VISIBLE
                            }

                            // In multiple mode the button shows only while at least one box is
                            // chosen.
                            binding.selectButton.visibility = when (selectedBoxes.isEmpty()) {
                                true -> View.INVISIBLE
                                false -> View.VISIBLE
                            }
                        } else {
                            // Single selection reports the group and the box at once, then closes
                            // the sheet.
                            listener?.onDeepBoxSelected(arrayListOf(deepBox), arrayListOf(boxs), false)
                            dismiss()
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.dialog_select_box_no_right_write_queue), Toast.LENGTH_LONG).show()
                    }
                }
                context?.let {
                    if (selectedBoxesIds.contains(boxs?.boxNodeId.toString())) {
                        checkImage.visibility = View.VISIBLE
                    } else {
                        checkImage.visibility = View.GONE
                    }
                }
                subList.addView(itemView)
            }
            mainText.text = deepBox.name

            // Tapping the header toggles the sublist. When collapsed, the arrow turns 270 degrees
            // and a count appears, e.g. "3" for three boxes.
            headerView.setOnClickListener {
                if (viewExpanded) {
                    subList.visibility = View.GONE
                    viewExpanded = false
                    expandImageView.rotation = 270.0F
                    numberOfBoxes.visibility = View.VISIBLE
                    numberOfBoxes.text = deepBox.boxes.size.toString()
                } else {
                    subList.visibility = View.VISIBLE
                    viewExpanded = true
                    expandImageView.rotation = 0.0F
                    numberOfBoxes.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Reads filteredDeepBoxes on every call, so the adapter follows whichever list that field
     * currently holds.
     */
    private inner class DeepBoxAdapter : RecyclerView.Adapter<BoxViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoxViewHolder {
            val itemView = layoutInflater.inflate(
                R.layout.dialog_list_item_deepbox_list,
                parent,
                false
            )
            return BoxViewHolder(itemView, parent)
        }

        override fun getItemCount(): Int = filteredDeepBoxes.size

        override fun onBindViewHolder(holder: BoxViewHolder, position: Int) {

            holder.bind(filteredDeepBoxes[position])
        }
    }

    /**
     * This class always passes false for delayCloseActivity. onReloadBoxes comes from the retry
     * button, and dismissDialog from onDestroy.
     */
    interface Callback {
        fun onDeepBoxSelected(deepBoxes: ArrayList<DeepBox>, boxes: ArrayList<Box>, delayCloseActivity: Boolean?)
        fun onReloadBoxes()
        fun dismissDialog()
    }

    companion object {

        /**
         * display checks for this tag before showing, so a second sheet is not added.
         */
        const val TAG = "DeepBoxAccountDeepBoxSelectionDialog"

        /**
         * The arguments set here are what onCreate decodes through putArgs.
         */
        fun newInstance(deepBoxes: List<DeepBox>, selectedBoxes: List<String>, multiSelectionEnabled: Boolean) =
            DeepBoxSelectionDialog().apply {
                arguments = getArgs(deepBoxes, selectedBoxes, multiSelectionEnabled)
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // After the sheet appears it is made full height and can no longer be dragged. The !!
        // requires the dialog to contain the design_bottom_sheet view.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            ViewUtils.setupFullHeight(bottomSheetDialog, context)
            // Disable dragging of the bottom sheet
            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.isDraggable = false
        }
        return dialog
    }

}
