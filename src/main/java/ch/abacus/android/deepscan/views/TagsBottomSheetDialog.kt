/*
 * Shows a bottom sheet where the user picks tags for a box. Tags of the current deepbox come from
 * the view model's tag list and are split into non-private (system) and private (personal) chip
 * groups, both filtered by the search field. Checking and unchecking chips edits selectedTags,
 * which the save button passes to the Callback before dismissing. Start-up data travels as Gson
 * JSON strings in the fragment arguments and is read back in onCreate. A second, plain bottom
 * sheet creates personal tags: it inserts them on a coroutine, marks them selected and redraws the
 * chips on the UI thread.
 */
package ch.abacus.android.deepscan.views

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.databinding.DialogBottomSheetTagBinding
import ch.abacus.android.deepscan.models.DeepBoxTag
import ch.abacus.android.deepscan.utils.TagUtils
import ch.abacus.android.deepscan.utils.ViewUtils
import ch.abacus.android.deepscan.viewmodels.DeepBoxTagViewModel

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

import java.util.Locale

/**
 * Create it with newInstance and show it with display, so that both arguments and listener are in
 * place.
 */
class TagsBottomSheetDialog : BottomSheetDialogFragment() {

    // View Model
    internal val viewModel: DeepBoxTagViewModel by viewModel()

    // Properties
    private var selectedDeepBoxesId : ArrayList<String>? = null
    /**
     * DeleteTagClickListener reads and edits this list. onCreate replaces the whole list with the
     * one decoded from the arguments.
     */
    var selectedTags: ArrayList<DeepBoxTag> = ArrayList()
    /**
     * Holds only the tags whose deepboxId equals deepboxId. It is rebuilt each time the view
     * model's tag list emits.
     */
    private var tags: ArrayList<DeepBoxTag> = ArrayList()
    /**
     * This and boxId fall back to an empty string when their argument is missing.
     */
    private var deepboxId : String = ""
    private var boxId: String = ""
    /**
     * Mirrors whether tagGroupSystem is shown. Only expandSystemView and collapseSystemView change
     * it.
     */
    private var viewExpanded: Boolean = true

    // Binding
    private var _binding: DialogBottomSheetTagBinding? = null
    /**
     * Reading this before onCreateView has set _binding throws a NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Set through display; a sheet recreated by the system after a configuration change gets it
     * again in onCreate, from the new-item dialog recreated beside it.
     */
    internal var listener: Callback? = null

    /**
     * Both lists are stored as JSON strings, and the keys must match those read in putArgs. The
     * key "selectedDocTypeId" holds the deepbox ids.
     */
    private fun getArgs(selectedDeepBoxesIds: ArrayList<String>, tagsList: ArrayList<DeepBoxTag>, deepBoxId: String, boxId: String) = Bundle().apply {
        putString("selectedDocTypeId", Gson().toJson(selectedDeepBoxesIds))
        putString("selectedTags", Gson().toJson(tagsList))
        putString("deepboxId", deepBoxId)
        putString("boxId", boxId)
    }

    /**
     * Reverses getArgs and overwrites any selection made earlier.
     */
    private fun putArgs(args: Bundle?) {
        selectedDeepBoxesId = Gson().fromJson(args?.getString("selectedDocTypeId"), object : TypeToken<List<String>>() {}.type)
        selectedTags = Gson().fromJson(args?.getString("selectedTags"), object : TypeToken<List<DeepBoxTag>>() {}.type)
        deepboxId = args?.getString("deepboxId") ?: ""
        boxId = args?.getString("boxId") ?: ""
    }

    /**
     * Only an AppCompatActivity context is accepted, because showing needs its
     * supportFragmentManager; any other context, null included, throws. show only schedules the
     * fragment transaction, so the listener is already set when onCreate checks it.
     */
    fun display(context: Context?, listener: Callback) {
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager, TAG)
            this.listener = listener
        } else {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The animation style is set here because the dialog's window exists by now.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are reread on every creation, so a recreated sheet starts from the
        // selection it was opened with.
        putArgs(arguments)
        if (listener == null) {
            // Falls back to wrapping the new-item dialog found under its tag. If none is found,
            // the listener stays null and selections go unreported.
            listener = (parentFragmentManager.findFragmentByTag(DeepBoxNewItemDialog.TAG) as? DeepBoxNewItemDialog)?.let { TagsClickListener(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DialogBottomSheetTagBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The chips are not drawn here. The getAllTags observer draws them whenever the tag list
        // emits.
        setupViews()
        setupToolbar()
        setupObservers()
        viewModel.fetchTagsToBox(deepboxId, boxId)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationOnClickListener {
            // Cancelling does not call the listener, so the caller keeps its previous selection.
            dialog?.cancel()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) : Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Full height is applied each time the dialog is shown, once its content is in place.
        dialog.setOnShowListener { dialogInterface ->
            ViewUtils.setupFullHeight(dialogInterface as BottomSheetDialog, context)
        }
        return dialog
    }

    private fun expandSystemView() {
        binding.tagGroupSystem.visibility = View.VISIBLE
        viewExpanded = true
        // The expand arrow points at 0° when expanded and 270° when collapsed.
        binding.expandImageView.rotation = 0f
        binding.numberOfSelectedTags.visibility = View.GONE
    }

    private fun collapseSystemView() {
        binding.tagGroupSystem.visibility = View.GONE
        viewExpanded = false
        binding.expandImageView.rotation = 270f
        binding.numberOfSelectedTags.visibility = View.VISIBLE
        // Counts only selected non-private tags. For example, three selected tags, one of them
        // private, shows 2. The count is recomputed only on collapse.
        binding.numberOfSelectedTags.text = selectedTags.filter { !it.privateTag }.size.toString()
    }

    private fun setupViews() {
        binding.txtTitle.text = getString(R.string.dialog_new_item_new_tags)

        binding.systemView.setOnClickListener {
            if (viewExpanded) {
                collapseSystemView()
            } else {
                expandSystemView()
            }
        }

        binding.saveButton.text = getString(R.string.app_select)

        // Passes the live selectedTags list itself, not a copy.
        binding.saveButton.setOnClickListener {
            listener?.onTagsSelected(selectedTags)
            this.dismiss()
        }
        binding.addLocalTagsImageView.setOnClickListener {
            showCreateNewTagsDialog()
        }

        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting does nothing because filtering already runs on every text change.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Both groups are refiltered on every keystroke. The system group expands or
                // collapses depending on whether anything matches.
                if (newText != null) {
                    fillSystemTagsView(newText)
                    fillPersonalTagsView(newText, binding.tagGroupPersonal)
                }
                return true
            }
        })
    }

    private fun setupObservers() {
        viewModel.boxTagsObservable.observe(viewLifecycleOwner) {
        }

        viewModel.getAllTags().observe(viewLifecycleOwner) { boxTags ->
            this.tags = ArrayList(boxTags.filter { it.deepboxId == deepboxId })
            fillPersonalTagsView(tagsGroupView = binding.tagGroupPersonal)
            fillSystemTagsView()
        }
    }

    private fun fillSystemTagsView(filter: String = "") {
        binding.tagGroupSystem.removeAllViews()
        // Case-insensitive substring match in the default locale. An empty filter matches every
        // title, and "inv" matches "Invoice".
        val systemTags = tags.filter { !it.privateTag && (it.title.lowercase(Locale.getDefault())).contains(filter.lowercase(Locale.getDefault())) }
        systemTags.forEach { tag ->
            val tagView = layoutInflater.inflate(R.layout.view_tag, binding.tagGroupSystem, false) as Chip
            tagView.text = tag.title
            tagView.isCloseIconVisible = false
            TagUtils.setTagIndicatorColor(tag, tagView)
            tagView.setupCheckedChangeListener(tag = tag)
            binding.tagGroupSystem.addView(tagView)

            // Tags already selected are matched by id and get the selected style.
            if (selectedTags.any { it.id == tag.id }) {
                TagUtils.selectSystemTag(tagView, tag)
            }
        }

        // When nothing is shown, because there are no system tags or the filter matches none, the
        // group collapses and the count badge appears.
        if (binding.tagGroupSystem.childCount == 0) {
            collapseSystemView()
        } else {
            expandSystemView()
        }
    }

    /**
     * Draws the personal tags matching the filter into the given group, the same way as the
     * system tags; a chip's close icon deletes its tag.
     */
    private fun fillPersonalTagsView(filter: String = "", tagsGroupView: ChipGroup?) {
        tagsGroupView?.removeAllViews()
        val personalTags = tags.filter { it.privateTag && (it.title.lowercase(Locale.getDefault())).contains(filter.lowercase(Locale.getDefault())) }
        personalTags.forEach { tag ->
            val tagView = layoutInflater.inflate(R.layout.view_tag, tagsGroupView, false) as Chip
            tagView.text = tag.title
            tagView.isCloseIconVisible = true
            // The close icon asks for confirmation before deleting this tag.
            tagView.setOnCloseIconClickListener(DeleteTagClickListener(tag, this, tagsGroupView))
            TagUtils.setTagIndicatorColor(tag, tagView)
            tagView.setupCheckedChangeListener(tag = tag)
            tagsGroupView?.addView(tagView)

            if (selectedTags.any { it.id == tag.id }) {
                TagUtils.selectTag(tagView, tag)
            }
        }
    }

    /**
     * Removes only the last entry with the tag's id. If no entry has that id, the list stays
     * unchanged.
     */
    internal fun removeTagFromSelectedList(tag: DeepBoxTag) {
        var index: Int? = null
        selectedTags.forEachIndexed { i, value ->
            if (value.id == tag.id) {
                index = i
            }
        }

        if (index != null) {
            selectedTags.removeAt(index!!)
        }
    }

    private fun showCreateNewTagsDialog() {
        context?.let { context ->

            val mBottomSheetDialog = BottomSheetDialog(context, R.style.BottomSheetDialogThemeNoFloating)
            val sheetView = requireActivity().layoutInflater.inflate(R.layout.dialog_bottom_sheet_create_personal_tag, null)
            mBottomSheetDialog.setContentView(sheetView)

            mBottomSheetDialog.setOnShowListener {
                // Expanding is posted to the main looper so it runs after the show pass has laid
                // out the sheet.
                Handler(Looper.getMainLooper()).postDelayed({
                    val bottomSheet = (it as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    if (bottomSheet != null) {
                        val behavior = BottomSheetBehavior.from(bottomSheet)
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }, 0)
            }
            mBottomSheetDialog.show()

            val toolbar = mBottomSheetDialog.findViewById<Toolbar>(R.id.toolbar)
            toolbar?.setNavigationOnClickListener {
                mBottomSheetDialog.cancel()
            }

            val newTagIndicatorView = mBottomSheetDialog.findViewById<ImageView>(R.id.selectedTint)
            val scrollView = mBottomSheetDialog.findViewById<NestedScrollView>(R.id.scrollView)
            val tagsGroup = mBottomSheetDialog.findViewById<ChipGroup>(R.id.tagGroupPersonal)
            val editText = mBottomSheetDialog.findViewById<EditText>(R.id.tagName)
            // Focusing the name field lets the user type right away.
            editText?.requestFocus()

            editText?.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    newPersonalTagSaveButtonClicked(editText, scrollView, tagsGroup, newTagIndicatorView)
                }
                // Returning false leaves the action unconsumed, so the keyboard still does its
                // default handling.
                false
            }

            // Redraws the create sheet's personal group whenever the tag list changes. It stays
            // registered for the fragment view's lifetime.
            viewModel.getAllTags().observe(viewLifecycleOwner) {
                fillPersonalTagsView(tagsGroupView = tagsGroup)
            }

            mBottomSheetDialog.findViewById<TextView>(R.id.txtTitle)?.text = getString(R.string.tags_create_tag_title)

            mBottomSheetDialog.findViewById<TextView>(R.id.saveButton)?.setOnClickListener {
                newPersonalTagSaveButtonClicked(editText, scrollView, tagsGroup, newTagIndicatorView)
            }

            mBottomSheetDialog.setOnDismissListener {
                // On close, the main sheet's personal group is redrawn so new or deleted tags and
                // changed selections show there.
                fillPersonalTagsView(tagsGroupView = binding.tagGroupPersonal)
            }

            // Draws the existing personal tags before any change arrives.
            fillPersonalTagsView("", tagsGroup)

            // Each swatch tints the preview and stores its colour int in the preview's view tag,
            // which newPersonalTagSaveButtonClicked reads back.
            this@TagsBottomSheetDialog.context?.let { context ->
                mBottomSheetDialog.findViewById<ImageView>(R.id.indicatorColor1)?.setOnClickListener {
                    colorSelected(ContextCompat.getColor(context, R.color.tag_color1), newTagIndicatorView)
                }
                mBottomSheetDialog.findViewById<ImageView>(R.id.indicatorColor2)?.setOnClickListener {
                    colorSelected(ContextCompat.getColor(context, R.color.tag_color2), newTagIndicatorView)
                }
                mBottomSheetDialog.findViewById<ImageView>(R.id.indicatorColor3)?.setOnClickListener {
                    colorSelected(ContextCompat.getColor(context, R.color.tag_color3), newTagIndicatorView)
                }
                mBottomSheetDialog.findViewById<ImageView>(R.id.indicatorColor4)?.setOnClickListener {
                    colorSelected(ContextCompat.getColor(context, R.color.tag_color4), newTagIndicatorView)
                }
                mBottomSheetDialog.findViewById<ImageView>(R.id.indicatorColor5)?.setOnClickListener {
                    colorSelected(ContextCompat.getColor(context, R.color.tag_color5), newTagIndicatorView)
                }
                mBottomSheetDialog.findViewById<ImageView>(R.id.indicatorColor6)?.setOnClickListener {
                    colorSelected(ContextCompat.getColor(context, R.color.tag_color6), newTagIndicatorView)
                }
                mBottomSheetDialog.findViewById<ImageView>(R.id.indicatorColor7)?.setOnClickListener {
                    colorSelected(ContextCompat.getColor(context, R.color.tag_color7), newTagIndicatorView)
                }
            }
        }
    }

    private fun newPersonalTagSaveButtonClicked(editText: EditText?, scrollView: NestedScrollView?, tagGroup: ChipGroup?, newTagIndicatorView: ImageView?) {
        context?.let { context ->
            if (editText?.text?.isEmpty() == true) {
                Toast.makeText(context, getString(R.string.tags_failure_no_title_entered), Toast.LENGTH_LONG).show()
                return
            }

            val title = editText?.text.toString()
            // Uses tag_indicator when no swatch has been picked since the last save.
            val indicatorColor = if (newTagIndicatorView?.tag != null) newTagIndicatorView.tag as Int else ContextCompat.getColor(context, R.color.tag_indicator)
            // Id 0 is replaced with the result of insertTag. The key is the lowercased title with
            // all whitespace removed, so "My Tag 1" becomes "mytag1".
            val tag = DeepBoxTag(
                id = 0,
                privateTag = true,
                title = title,
                colorCodeSelected = indicatorColor,
                boxId = boxId,
                deepboxId = deepboxId,
                key = editText?.text.toString().lowercase(Locale.getDefault()).replace("\\s".toRegex(), ""),
                // No text colour of its own: TagUtils parses any non-null colour string.
                colorFg = null,
                colorBg = "#ffffff"
            )

            // The insert runs on a coroutine, and the new tag is selected at once. View changes go
            // back through runOnUiThread, which requires the context to be an AppCompatActivity.
            GlobalScope.launch {
                val id = viewModel.insertTag(tag)
                tag.id = id
                selectedTags.add(tag)
                (context as AppCompatActivity).runOnUiThread {
                    fillPersonalTagsView("", tagsGroupView = tagGroup)
                    // Clears the picked colour so the next tag starts from the default.
                    newTagIndicatorView?.tag = null
                    editText?.setText("")
                    // The scroll is posted so it runs after the new chip is laid out at the
                    // bottom.
                    scrollView?.post {
                        scrollView.fullScroll(View.FOCUS_DOWN)
                    }
                }
            }
        }
    }

    private fun colorSelected(color: Int, newTagIndicatorView: ImageView?) {
        // SRC_IN paints the colour over the indicator drawable's shape.
        newTagIndicatorView?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        newTagIndicatorView?.tag = color
    }

    /**
     * If the chip is checked and no selected tag has this id, the tag is added and gets the
     * private or system selected style. Otherwise the tag is removed by id and the chip gets the
     * default background, tint, indicator and text colours.
     */
    private fun Chip.setupCheckedChangeListener(tag: DeepBoxTag) {
        this.setOnCheckedChangeListener { _, isChecked ->
            this@TagsBottomSheetDialog.context?.let { context ->
                if (isChecked && selectedTags.none { it.id == tag.id }) {
                    selectedTags.add(tag)
                    if (tag.privateTag) {
                        TagUtils.selectTag(this, tag)
                    } else {
                        TagUtils.selectSystemTag(this, tag)
                    }
                } else {
                    removeTagFromSelectedList(tag)
                    this.chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.tag_background))
                    this.closeIconTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.tag_indicator))
                    TagUtils.setTagIndicatorColor(tag, this)
                    this.setTextColor(ContextCompat.getColor(context, R.color.tag_text_color))
                }
            }
        }
    }

    /**
     * Receives the selection when the user saves and after a tag is deleted.
     */
    interface Callback {
        fun onTagsSelected(tags: ArrayList<DeepBoxTag>)
    }

    companion object {
        /**
         * display adds the sheet to the fragment manager under this tag.
         */
        const val TAG = "DeepBoxSelectionDialog"
        /**
         * Stores the start-up data as arguments, which the framework keeps when it recreates the
         * fragment.
         */
        fun newInstance(selectedDeepBoxesIds: ArrayList<String>, tagsList: ArrayList<DeepBoxTag>, deepBoxId: String, boxId: String) =
            TagsBottomSheetDialog().apply {
                arguments = getArgs(selectedDeepBoxesIds, tagsList, deepBoxId, boxId)
            }
    }
}
