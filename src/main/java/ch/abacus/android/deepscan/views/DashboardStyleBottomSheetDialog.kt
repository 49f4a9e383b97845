/*
 * Shows a bottom sheet that lets the user pick the list or grid dashboard style and marks the
 * style that is currently chosen. The current choice travels in the fragment arguments from
 * newInstance to onCreate. The two localized labels are loaded in onCreateView before the adapter
 * is attached in onViewCreated. Each row's icon, check mark and click result come from comparing
 * its label with the localized list and grid strings. A click reports the choice through the
 * Callback passed to display and then dismisses the sheet.
 */
package ch.abacus.android.deepscan.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.deepscan.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class DashboardStyleBottomSheetDialog : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "DeepBoxSelectionDialog"

        /**
         * Creates the dialog through arguments rather than a constructor, so the flag is kept in
         * the saved fragment state and read back in onCreate.
         */
        fun newInstance(selectedTypeIsList: Boolean): DashboardStyleBottomSheetDialog {
            val dialog = DashboardStyleBottomSheetDialog()
            dialog.arguments = dialog.getArgs(selectedTypeIsList)
            return dialog
        }
    }

    interface Callback {
        fun onTypeSelected(listSelected: Boolean)
    }

    /**
     * Holds true only until onCreate runs putArgs, which replaces it with the argument value.
     */
    private var selectedTypeIsList: Boolean = true
    private var listener: Callback? = null
    /**
     * Built at construction, but it reads dashboardStyles on every call, so the list must be
     * filled before the RecyclerView asks for items.
     */
    private val adapter = DocTypeAdapter()

    private lateinit var rootView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var title: TextView

    private var dashboardStyles: ArrayList<String> = ArrayList()

    private fun getArgs(selectedTypeIsList: Boolean): Bundle {
        val args = Bundle()
        args.putBoolean("selectedTypeIsList", selectedTypeIsList)
        return args
    }

    private fun putArgs(args: Bundle?) {
        // A missing arguments bundle gives false, so the sheet then marks grid as the current
        // style.
        selectedTypeIsList = args?.getBoolean("selectedTypeIsList") ?: false
    }

    /**
     * The listener is kept only in this instance and not in the arguments, so an instance the
     * framework recreates has a null listener, and a click then only dismisses.
     */
    fun display(context: Context, listener: Callback) {
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager, TAG)
            this.listener = listener
        } else {
            // Only an AppCompatActivity supplies the supportFragmentManager that show needs.
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        putArgs(arguments)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Loaded here because getString needs the fragment to be attached. The order fixes the
        // rows: position 0 is list and position 1 is grid.
        dashboardStyles = arrayListOf(
            getString(R.string.settings_dashboard_style_list),
            getString(R.string.settings_dashboard_style_grid)
        )
        return inflater.inflate(R.layout.dialog_bottom_sheet_list, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refViews(view)
        setupRecyclerView()
    }

    private fun refViews(view: View) {
        rootView = view.findViewById(R.id.rootView)
        recyclerView = view.findViewById(R.id.boxList)
        title = view.findViewById(R.id.txtTitle)
        title.text = getString(R.string.settings_default_dashboard_style)
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    private inner class DocTypeAdapter : RecyclerView.Adapter<BoxViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoxViewHolder =
            BoxViewHolder(
                layoutInflater.inflate(
                    R.layout.dialog_list_item_no_slider,
                    parent,
                    false
                )
            )

        /**
         * Gives 0 until onCreateView has filled the list.
         */
        override fun getItemCount(): Int = dashboardStyles.size

        override fun onBindViewHolder(holder: BoxViewHolder, position: Int) {
            val style = dashboardStyles[position]
            holder.bind(style)
        }
    }

    inner class BoxViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val mainText = view.findViewById<TextView>(R.id.main_text)
        private val subText = view.findViewById<TextView>(R.id.sub_text)
        private val checkImg = view.findViewById<ImageView>(R.id.checkImage)
        private val typeImg = view.findViewById<ImageView>(R.id.typeIcon)

        fun bind(style: String) {
            mainText.text = style
            subText.visibility = View.GONE
            // When the fragment is detached, icon and check mark are left as the recycled view had
            // them.
            context?.let { context ->
                // set icon
                if (style == getString(R.string.settings_dashboard_style_list)) {
                    typeImg.setImageDrawable(
                        ContextCompat.getDrawable(
                            typeImg.context,
                            R.drawable.ic_list
                        )
                    )
                } else {
                    typeImg.setImageDrawable(
                        ContextCompat.getDrawable(
                            typeImg.context,
                            R.drawable.ic_grid
                        )
                    )
                }
                // show visual indicator of current selection
                if (selectedTypeIsList) {
                    if (style == getString(R.string.settings_dashboard_style_list)) {
                        checkImg.visibility = View.VISIBLE
                    } else {
                        checkImg.visibility = View.GONE
                    }
                } else {
                    if (style == getString(R.string.settings_dashboard_style_grid)) {
                        checkImg.visibility = View.VISIBLE
                    } else {
                        checkImg.visibility = View.GONE
                    }
                }
            }
            view.setOnClickListener {
                // Reports true only for the list label, so any other row reports grid.
                listener?.onTypeSelected(style == getString(R.string.settings_dashboard_style_list))
                dismiss()
            }
        }
    }
}
