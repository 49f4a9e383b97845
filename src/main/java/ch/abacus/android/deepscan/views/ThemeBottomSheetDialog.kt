/*
 * Shows a bottom sheet with three theme rows (light, dark, system), puts a check on the row that
 * matches the current theme, and on a tap reports the chosen theme and closes. newInstance stores
 * the current theme in the fragment arguments. onCreate reads it back into selectedTheme,
 * onCreateView fills the themes list, and onViewCreated looks up the views and attaches the
 * adapter. The host activity receives the choice only if it implements Callback, which onAttach
 * checks. display needs an AppCompatActivity to reach its fragment manager.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.deepscan.R

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ThemeBottomSheetDialog : BottomSheetDialogFragment() {

    private lateinit var rootView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var title: TextView
    private val adapter = ThemeAdapter()

    /**
     * This list stays empty until onCreateView fills it. The adapter reads it on each call, so it
     * sees the filled list once it is attached.
     */
    private var themes = arrayListOf<Theme>()
    /**
     * LIGHT is only a starting value; onCreate replaces it with the theme stored in the arguments.
     */
    private var selectedTheme = Theme.LIGHT
    /**
     * This stays null when the host context does not implement Callback. A tap then only dismisses
     * the sheet.
     */
    private var listener: Callback? = null

    interface Callback {
        fun onThemeSelected(theme: Theme)
    }

    private inner class ThemeAdapter : RecyclerView.Adapter<BoxViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BoxViewHolder {

            // attachToRoot is false because the RecyclerView adds the row itself.
            val layout =
                layoutInflater.inflate(R.layout.dialog_list_item_no_slider, parent, false)

            return BoxViewHolder(layout)
        }

        override fun getItemCount(): Int {
            return themes.size
        }

        override fun onBindViewHolder(holder: BoxViewHolder, position: Int) {
            holder.bind(themes[position])
        }
    }

    inner class BoxViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val mainText: TextView = view.findViewById(R.id.main_text)
        private val subText: TextView = view.findViewById(R.id.sub_text)
        private val checkImg: ImageView = view.findViewById(R.id.checkImage)
        private val typeImg: ImageView = view.findViewById(R.id.typeIcon)

        fun bind(theme: Theme) {
            mainText.text = getString(theme.title())
            subText.visibility = View.GONE
            typeImg.visibility = View.GONE
            // Only the row equal to selectedTheme shows the check. For example, with DARK
            // selected, the LIGHT and SYSTEM rows hide it and the DARK row shows it.
            when (selectedTheme) {
                Theme.LIGHT -> {
                    checkImg.visibility = if (theme == Theme.LIGHT) View.VISIBLE else View.GONE
                }

                Theme.DARK -> {
                    checkImg.visibility = if (theme == Theme.DARK) View.VISIBLE else View.GONE
                }

                Theme.SYSTEM -> {
                    checkImg.visibility = if (theme == Theme.SYSTEM) View.VISIBLE else View.GONE
                }

                else -> {}
            }
            // The listener is notified before dismiss(). The dialog does not store the new choice
            // itself.
            view.setOnClickListener {
                listener?.onThemeSelected(theme)
                dismiss()
            }
        }
    }

    companion object {
        const val TAG = "ThemeBottomSheetDialog"

        fun newInstance(
            selectedTheme: Theme
        ): ThemeBottomSheetDialog {
            // The theme goes into arguments rather than a field, so it is still there when the
            // fragment is recreated and onCreate reads it again.
            return ThemeBottomSheetDialog().apply {
                arguments = getArgs(selectedTheme)
            }
        }
    }

    private fun getArgs(selectedTheme: Theme): Bundle {
        val args = Bundle()
        args.putSerializable("selectedTheme", selectedTheme)
        return args
    }

    private fun putArgs(args: Bundle?) {
        // A null bundle, a missing key or a null value all fall back to LIGHT.
        selectedTheme = args?.get("selectedTheme") as Theme? ?: Theme.LIGHT
    }

    fun display(context: Context) {
        // Any other context type throws instead of showing the sheet.
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager, TAG)
        } else throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        putArgs(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        themes = arrayListOf(
            Theme.LIGHT,
            Theme.DARK,
            Theme.SYSTEM
        )
        return inflater.inflate(R.layout.dialog_bottom_sheet_list, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // refViews must run first, because setupRecyclerView reads the lateinit recyclerView.
        refViews(view)
        setupRecyclerView()
    }

    private fun refViews(view: View) {
        rootView = view.findViewById(R.id.rootView)
        recyclerView = view.findViewById(R.id.boxList)
        title = view.findViewById(R.id.txtTitle)
        title.text = getString(R.string.settings_theme)
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }
}
