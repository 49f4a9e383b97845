/*
 * Shows DeepBox folders and files as rows in a path-picking dialog, and the row behaviour depends
 * on the dialog's Method and on the node being moved. A folder tap goes to cellClickListener, so
 * the caller can go into that folder. A file tap opens a content dialog. Outside UPLOAD, each row
 * has a popup menu whose actions open info or move dialogs, or are passed on to the shared
 * Callback. updateList changes the same ArrayList object the adapter was built with, and the empty
 * view is shown or hidden to match.
 */
package ch.abacus.android.deepscan.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.account.DeepBoxAccountManager
import ch.abacus.android.deepscan.configs.DeepBoxConfig
import ch.abacus.android.deepscan.databinding.ViewListItemMoveBinding
import ch.abacus.android.deepscan.models.Node
import ch.abacus.android.deepscan.models.Tag
import ch.abacus.android.deepscan.settings.DeepBoxInfoDialog
import ch.abacus.android.deepscan.settings.FileContentDialog
import ch.abacus.android.deepscan.settings.NodePopup
import ch.abacus.android.deepscan.utils.AbaUtils
import ch.abacus.android.deepscan.utils.DeepBoxFileManager
import ch.abacus.android.deepscan.utils.TagUtils
import ch.abacus.android.deepscan.utils.getDayTimeFormatterLocale
import ch.abacus.android.deepscan.utils.getSimpleDateFormatServer
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * selectedNode is the node being moved, and it may be null. When it is null, no folder is dimmed
 * because of its policy. selectedFolderNodeIds and callback are also passed on to any nested move
 * dialog opened from a popup.
 */
class DeepBoxMoveAdapter(
    private var selectedNode: Node?,
    private var deepBoxItems: ArrayList<Node>,
    private var cellClickListener: CellClickListener,
    private val emptyView: TextView?,
    private val selectedMethod: DeepBoxNodePathDialog.Method,
    private val activityContext: Context?,
    val selectedFolderNodeIds: ArrayList<String>?,
    val callback: DeepBoxNodePathDialog.Callback,
) : RecyclerView.Adapter<BouncyRecyclerViewHolder>(), KoinComponent {

    /**
     * Each new dialog replaces the one held here, so only the most recent dialog of each kind is
     * kept.
     */
    private var deepBoxContentDialog: FileContentDialog? = null
    private var deepBoxInfoDialog: DeepBoxInfoDialog? = null
    /**
     * Koin resolves both dependencies on their first use, not when the adapter is built.
     */
    private val deepBoxFileManager: DeepBoxFileManager by inject()
    internal val accountManager: DeepBoxAccountManager by inject()
    /**
     * Used only to inflate tag chips. View holders take their inflater from the parent's context
     * instead.
     */
    private var layoutInflater: LayoutInflater = LayoutInflater.from(activityContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        return DataViewHolder(ViewListItemMoveBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int = deepBoxItems.size

    /**
     * This clears and refills the list object received in the constructor, so any other holder of
     * that reference sees the new contents.
     */
    fun updateList(nodes: List<Node>) {
        deepBoxItems.clear()
        deepBoxItems.addAll(nodes)
        handleEmptyView()
    }

    /**
     * With a null emptyView this does nothing.
     */
    private fun handleEmptyView() {
        if (deepBoxItems.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    override fun onBindViewHolder(holder: BouncyRecyclerViewHolder, position: Int) {
        val currentItem = deepBoxItems[position]
        (holder.binding as ViewListItemMoveBinding).apply {
            nameTextView.text = currentItem.name
            // Recycled holders keep their old state, so the subtitle and tags are hidden first and
            // shown again only for files.
            subTitleTextView.visibility = View.GONE
            tagsGroupView.visibility = View.GONE

            // Only the exact type "folder" is treated as a folder. Any other type, including null,
            // is shown as a file.
            if (currentItem.type == "folder") {
                ImageViewCompat.setImageTintList(
                    thumbnailImageView,
                    ColorStateList.valueOf(ContextCompat.getColor(thumbnailImageView.context, R.color.content_text_primary))
                )
                // A null hasAccesses is treated like false and gets the plain folder icon.
                if (currentItem.hasAccesses == true) {
                    thumbnailImageView.setImageDrawable(
                        ContextCompat.getDrawable(
                            root.context, R.drawable.ic_folder_shared_outline
                        )
                    )
                } else {
                    thumbnailImageView.setImageDrawable(
                        ContextCompat.getDrawable(
                            root.context, R.drawable.ic_action_folder_outline
                        )
                    )
                }

                // When moving, the moved node itself and folders that don't accept children are dimmed and not clickable
                if (selectedNode?.nodeId != currentItem.nodeId && !(selectedNode != null && currentItem.policy?.canAddChildren == false)) {
                    // Alpha is reset because a recycled row may still be dimmed. For example, with
                    // no selectedNode every folder is clickable. While moving, a folder whose
                    // canAddChildren is false is dimmed, but one with a null policy or a null flag
                    // stays clickable.
                    holder.itemView.alpha = 1f
                    root.setOnClickListener {
                        cellClickListener.onCellClicked(currentItem)
                    }
                } else {
                    holder.itemView.alpha = 0.3f
                    // The empty listener replaces any listener left from a recycled row, so
                    // tapping a dimmed row does nothing.
                    root.setOnClickListener { }
                }
            } else {
                thumbnailImageView.setImageDrawable(deepBoxFileManager.getDrawableToMimeType(currentItem.mimeType))

                // If created or its time is null, date stays empty and the subtitle ends in "size
                // - ".
                var date = ""
                currentItem.created?.time?.let {
                    getSimpleDateFormatServer().parse(it)?.let { created ->
                        date = getDayTimeFormatterLocale().format(created)
                    }
                }
                subTitleTextView.visibility = View.VISIBLE
                subTitleTextView.text = "${AbaUtils.getFileSizeDeepBox(currentItem.size)} - $date"

                currentItem.tags?.let { tags ->
                    if (tags.isNotEmpty()) {
                        tagsGroupView.visibility = View.VISIBLE
                        updateTagsView(tags as ArrayList<Tag?>, layoutInflater, tagsGroupView)
                    } else {
                        tagsGroupView.visibility = View.GONE
                    }
                } ?: kotlin.run {
                    tagsGroupView.visibility = View.GONE
                }

                // Clears the folder tint that a recycled row may still carry, so file icons keep
                // their own colours.
                thumbnailImageView.imageTintList = null

                root.setOnClickListener {
                    // A null nodeId is passed as an empty string.
                    showContentDialog(currentItem.nodeId ?: "", currentItem.name, currentItem.mimeType, currentItem.size)
                }
            }

            // When the list of selected folders is null or empty, checkImageView's visibility is
            // left as it is. Otherwise the check mark appears only on rows whose nodeId is in that
            // list.
            if (selectedMethod == DeepBoxNodePathDialog.Method.UPLOAD) {
                if (selectedFolderNodeIds.isNullOrEmpty().not()) {
                    checkImageView.visibility =
                        if (selectedFolderNodeIds?.contains(currentItem.nodeId) == true) View.VISIBLE else View.GONE
                }
                popupImageView.visibility = View.GONE
            } else {
                popupImageView.visibility = View.VISIBLE
                popupImageView.setOnClickListener {
                    setupNodePopup(currentItem, it)
                }
            }
        }
    }

    /**
     * The chip group is cleared first because it is reused across binds. Null tags are skipped,
     * and chips have no close icon because they are read-only here.
     */
    private fun updateTagsView(
        tags: ArrayList<Tag?>, layoutInflater: LayoutInflater, tagsGroupView: ChipGroup,
    ) {
        tagsGroupView.removeAllViews()
        for (tag in tags) {
            tag?.let {
                val tagView = layoutInflater.inflate(R.layout.view_tag_small, null) as Chip
                tagView.text = it.displayName
                TagUtils.selectSystemTag(tagView, it)
                tagView.isCloseIconVisible = false
                tagsGroupView.addView(tagView)
            }
        }
    }

    private fun showContentDialog(nodeId: String, title: String?, mimeType: String?, size: Int?) {
        // A new dialog instance is created on every tap. With a null activityContext the dialog is
        // created but not displayed.
        deepBoxContentDialog = FileContentDialog.newInstance(nodeId, title, mimeType, size)
        activityContext?.let { deepBoxContentDialog?.display(it) }
    }

    internal fun showInfoDialog(node: Node) {
        deepBoxInfoDialog = DeepBoxInfoDialog.newInstance(node)
        deepBoxInfoDialog?.display(activityContext)
    }

    /**
     * A null node does nothing. The menu drops down from the row's anchor view.
     */
    private fun setupNodePopup(node: Node?, anchor: View) {
        // For Move, a new path dialog opens in MOVE mode for the active account, with the same
        // callback and folder ids (an empty list if none). With no active account, Move does
        // nothing. Restore has no effect.
        node?.let { item ->
            NodePopup(activityContext as AppCompatActivity, object : NodePopup.Callback {
                    override fun onActionInfoClicked(node: Node) {
                        showInfoDialog(node)
                    }

                    override fun onActionMoveClicked(node: Node) {
                        accountManager.getActiveDeepBoxAccount()?.let {
                            DeepBoxNodePathDialog.newInstance(
                                it.deepboxNodeId,
                                it.boxNodeId ?: "", node, DeepBoxNodePathDialog.Method.MOVE,
                                boxName = it.boxName ?: "",
                                selectedFolderNodeIds = selectedFolderNodeIds ?: arrayListOf()
                            ).display(activityContext, callback)
                        }
                    }

                    override fun onActionShareClicked(node: Node, isFile: Boolean) {
                        callback.shareClicked(node)
                    }

                    override fun onActionRenameClicked(node: Node) {
                        callback.renameClicked(node)
                    }

                    override fun onActionDeleteClicked(node: Node) {
                        callback.deleteNode(node)
                    }

                    override fun onActionRestoredClicked(node: Node) {}
                }, DeepBoxConfig.ListType.FILES).show(item, anchor)
        }
    }

    /**
     * onBindViewHolder casts the holder's binding back to ViewListItemMoveBinding, so holders must
     * come from onCreateViewHolder.
     */
    class DataViewHolder(binding: ViewListItemMoveBinding) : BouncyRecyclerViewHolder(binding)

    /**
     * Called only for folder rows that were not dimmed.
     */
    interface CellClickListener {
        fun onCellClicked(node: Node)
    }
}
