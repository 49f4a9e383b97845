/*
 * Shows a bottom sheet listing Box entries for one username and reports the tapped box to a
 * Callback before closing. newInstance stores the boxes as Gson JSON, plus the selected node id
 * and the username, in the fragment arguments. onCreate reads them back, and onViewCreated finds
 * the views, attaches BoxAdapter and sets the title. Each row highlights the box whose boxNodeId
 * matches the selection. Because the arguments are read in onCreate, instances must come from
 * newInstance rather than the bare constructor.
 */
package ch.abacus.android.deepscan.account.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.models.Box
import ch.abacus.android.deepscan.utils.themeColor
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class BoxSelectionDialog : BottomSheetDialogFragment() {

    private lateinit var rootView: View
    private lateinit var adapter: BoxAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var title: TextView
    private lateinit var boxes: List<Box>
    private lateinit var selectedBoxNodeId: String
    private lateinit var emptyView: TextView
    private lateinit var username: String
    /**
     * Set in onAttach when the host context implements Callback; otherwise it stays null unless
     * assigned from within the module, and taps only dismiss the sheet.
     */
    internal var listener: Callback? = null

    private fun getArgs(
        boxes: List<Box>,
        selectedBoxNodeId: String?,
        username: String
    ): Bundle {
        return Bundle().apply {
            putString("boxes", Gson().toJson(boxes))
            putString("selectedBoxNodeId", selectedBoxNodeId)
            putString("username", username)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    private fun putArgs(args: Bundle?) {
        // A TypeToken keeps the generic element type, so Gson builds Box objects instead of
        // generic maps.
        val type = object : TypeToken<List<Box?>?>() {}.type
        boxes = Gson().fromJson(args?.getString("boxes"), type)
        // A missing or null id or username becomes an empty string here.
        selectedBoxNodeId = args?.getString("selectedBoxNodeId") ?: ""
        username = args?.getString("username") ?: ""
    }

    fun display(
        context: Context
    ) {
        // Any other Context type is rejected with IllegalArgumentException because the support
        // fragment manager is needed to show the sheet.
        if (context is AppCompatActivity == false) throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")

        val activity = context as AppCompatActivity
        // The sheet is shown only when no fragment with TAG is present, so repeated calls do not
        // stack a second sheet.
        if (activity.supportFragmentManager.findFragmentByTag(TAG) == null) {
            show(activity.supportFragmentManager, TAG)
        }
    }

    companion object {
        const val TAG = "DeepBoxAccountBoxSelectionDialog"
        fun newInstance(boxes: List<Box>, selectedBoxNodeId: String?, username: String) =
            BoxSelectionDialog().apply {
                arguments = getArgs(boxes, selectedBoxNodeId, username)
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, so boxes and selectedBoxNodeId are initialised before the
        // adapter reads them.
        putArgs(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_item_selection, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refViews(view)
        setupRecyclerView()
        refreshList()

        // The formatted resource gets the selection label and the username as its two arguments.
        title.text = getString(R.string.deepbox_title_formatted, getString(R.string.app_select_box), username)
    }

    private fun refViews(view: View) {
        rootView = view.findViewById(R.id.rootView)
        recyclerView = view.findViewById(R.id.itemList)
        title = view.findViewById(R.id.txtTitle)
        emptyView = view.findViewById(R.id.emptyView)
    }

    /**
     * We setup the RecyclerView
     */
    private fun setupRecyclerView() {
        adapter = BoxAdapter()
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    private fun refreshList() {
        // The list is fixed after onCreate, so this check runs once per view creation; an empty
        // list leaves only the empty view visible.
        emptyView.visibility = if(boxes.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        adapter.notifyDataSetChanged()
    }

    private inner class BoxAdapter :
        RecyclerView.Adapter<BoxViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BoxViewHolder {
            val view = layoutInflater.inflate(
                R.layout.dialog_list_item,
                parent,
                false
            )
            return BoxViewHolder(view)
        }

        /**
         * Reads the fragment's boxes directly; the inner adapter keeps no copy of its own.
         */
        override fun getItemCount() = boxes.size

        override fun onBindViewHolder(
            holder: BoxViewHolder,
            position: Int
        ) {
            holder.bind(boxes[position])
        }
    }

    inner class BoxViewHolder(
        val view: View
    ) : RecyclerView.ViewHolder(view) {

        private val mainText: TextView = view.findViewById(R.id.main_text)
        private val subText: TextView = view.findViewById(R.id.sub_text)
        private var box: Box? = null

        fun bind(box: Box) {
            this.box = box
            mainText.text = box.name
            subText.visibility = View.GONE

            // context belongs to the fragment and is null once it is detached, in which case the
            // background is left unchanged. Both colors are set so that a recycled row drops an
            // old highlight.
            context?.apply {
                if (box.boxNodeId == selectedBoxNodeId) {
                    itemView.setBackgroundColor(this.themeColor(R.attr.colorOnBackground))
                } else {
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(
                            this,
                            android.R.color.transparent
                        )
                    )
                }
            }

            view.setOnClickListener {
                // Reports the box with delayCloseActivity false and then dismisses the sheet, so
                // the callback runs while the fragment is still attached.
                listener?.onBoxSelected(
                    box = box,
                    false
                )

                dismiss()
            }
        }
    }

    interface Callback {
        fun onBoxSelected(box: Box, delayCloseActivity: Boolean?)
    }
}
