/*
 * Builds and shows an action menu for one Node as a PopupWindow anchored to a list row. show()
 * picks a layout that opens downward or upward depending on whether the row sits in the upper or
 * lower half of the screen. It fills in the node's icon and name and turns on each action only
 * when the node's policy allows it. It then stores the window so that isShowing(), close() and
 * dismiss() act on the most recently shown menu.
 */
package ch.abacus.android.deepscan.settings

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.configs.DeepBoxConfig
import ch.abacus.android.deepscan.models.Node
import ch.abacus.android.deepscan.utils.DeepBoxFileManager
import ch.abacus.android.deepscan.utils.UIUtils
import ch.abacus.android.deepscan.utils.ViewUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Clicks on enabled actions are sent to listener; type decides whether the trash actions or the
 * file actions stay visible.
 */
class NodePopup(val activity: AppCompatActivity, val listener: Callback, private val type: DeepBoxConfig.ListType) : KoinComponent {
    interface Callback {
        fun onActionInfoClicked(node: Node)
        fun onActionMoveClicked(node: Node)
        /**
         * isFile defaults to true, but show() always passes node.type == "file" explicitly.
         */
        fun onActionShareClicked(node: Node, isFile: Boolean = true)
        fun onActionRenameClicked(node: Node)
        fun onActionDeleteClicked(node: Node)
        fun onActionRestoredClicked(node: Node)
    }

    /**
     * Resolved through Koin on first access, which is in show() when building the icon for a node
     * that is not a folder.
     */
    private val deepBoxFileManager : DeepBoxFileManager by inject()
    /**
     * Stays null until the first show() and then holds only the latest window, because each call
     * overwrites it.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * The node of the popup shown last.
     */
    lateinit var node: Node

    fun show(node: Node, view: View): PopupWindow {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val y = location[1]
        this.node = node
        // For example, a display 1920 px tall gives 960, so a row whose top is at y = 400 counts
        // as the upper half.
        val halfScreenHeight = with(UIUtils) { activity.displayMetrics }.heightPixels / 2

        // Rows in the upper half get the top-to-bottom layout, and the lower half gets the
        // bottom-to-top one, so the menu grows toward the larger free space.
        val popupView: View = if (y < halfScreenHeight) {
            activity.layoutInflater.inflate(R.layout.view_list_item_deepbox_popup_top_bottom, null)
        } else {
            activity.layoutInflater.inflate(R.layout.view_list_item_deepbox_popup_bottom_top, null)
        }
        val rootView: View = popupView.findViewById(R.id.rootView)
        val thumbnailImageView: ImageView = popupView.findViewById(R.id.thumbnailImageView)
        val nameTextView: TextView = popupView.findViewById(R.id.nameTextView)
        val actionInfo: View = popupView.findViewById(R.id.actionInfo)
        val actionMove: View = popupView.findViewById(R.id.actionMove)
        val actionShare: View = popupView.findViewById(R.id.actionShare)
        val actionRename: View = popupView.findViewById(R.id.actionRename)
        val actionDelete: View = popupView.findViewById(R.id.actionDelete)
        val actionRestore: View = popupView.findViewById(R.id.actionRestore)

        val infoContainer: View = popupView.findViewById(R.id.infoContainer)
        val moveContainer: View = popupView.findViewById(R.id.moveContainer)
        val shareContainer: View = popupView.findViewById(R.id.shareContainer)
        val renameContainer: View = popupView.findViewById(R.id.renameContainer)
        val deleteContainer: View = popupView.findViewById(R.id.deleteContainer)
        val restoreContainer: View = popupView.findViewById(R.id.restoreContainer)

        // The window spans the full width, and its height wraps the inflated content.
        val popupWindow = PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // Folders get a folder icon, shared or plain. Every other type gets the MIME-based icon,
        // and its share row gets the link icon and the file subtitle.
        if (node.type == "folder") {
            if (node.hasShares == true) {
                thumbnailImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_folder_shared_outline))
            } else {
                thumbnailImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_folder_outline))
            }

        } else {
            thumbnailImageView.setImageDrawable(deepBoxFileManager.getDrawableToMimeType(node.mimeType))
            val addImageViewShare: ImageView = popupView.findViewById(R.id.addImageViewShare)
            addImageViewShare.setImageDrawable(ContextCompat.getDrawable(addImageViewShare.context, R.drawable.ic_action_link))
            val addShareTextView: TextView = popupView.findViewById(R.id.shareSubtitle)
            addShareTextView.text = popupView.context.getString(R.string.deepbox_menu_item_share_file_subtitle)

        }

        nameTextView.text = node.name

        // Each action follows the same rule: a true policy flag attaches a listener, while a false
        // or null flag (including a null policy) leaves the row without a listener and fades it to
        // 0.3 alpha.
        if (node.policy?.canReadNodeInfo == true) {
            actionInfo.setOnClickListener {
                // The window is dismissed before the callback runs, so the listener never sees
                // this menu still open.
                popupWindow.dismiss()
                listener.onActionInfoClicked(node)
            }
        } else {
            infoContainer.alpha = 0.3f
        }
        if (node.policy?.canMoveWithinBox == true || node.policy?.canMoveOutOfBox == true) {
            actionMove.setOnClickListener {
                popupWindow.dismiss()
                listener.onActionMoveClicked(node)
            }
        } else {
            moveContainer.alpha = 0.3f
        }
        // Files stay shareable even without canShare; only non-file nodes depend on the policy.
        if (node.policy?.canShare == true || node.type == "file") {
            actionShare.setOnClickListener {
                popupWindow.dismiss()
                listener.onActionShareClicked(node, node.type == "file")
            }
        } else {
            shareContainer.alpha = 0.3f
        }
        if (node.policy?.canRename == true) {
            actionRename.setOnClickListener {
                popupWindow.dismiss()
                listener.onActionRenameClicked(node)
            }
        } else {
            renameContainer.alpha = 0.3f
        }
        if (node.policy?.canRevert == true) {
            actionRestore.setOnClickListener {
                popupWindow.dismiss()
                listener.onActionRestoredClicked(node)
            }
        } else {
            restoreContainer.alpha = 0.3f
        }
        if (node.policy?.canDelete == true) {
            actionDelete.setOnClickListener {
                popupWindow.dismiss()
                listener.onActionDeleteClicked(node)
            }
        } else {
            deleteContainer.alpha = 0.3f
        }

        // Only one of the two action groups stays visible, chosen by the list type passed to the
        // constructor.
        if (type == DeepBoxConfig.ListType.TRASH){
            popupView.findViewById<View>(R.id.filesContainer).visibility = View.GONE
        } else {
            popupView.findViewById<View>(R.id.trashContainer).visibility = View.GONE
        }

        // Focusable lets the popup take focus and key input away from the activity while it is
        // open.
        popupWindow.isFocusable = true
        popupWindow.elevation = 10f

        if (y < halfScreenHeight) {
            // The offset is negative half the gap between the swipe icon width and the icon
            // margin, pulling the menu up over the anchor. getDimension already gives pixels.
            val dropDownOffsetYBottom = (- ((activity.resources.getDimension(R.dimen.item_swipe_icon_min_width) -
                    activity.resources.getDimension(R.dimen.list_item_icon_margin)) / 2)).toInt()
            // Example: with a swipe width of 72 px and a margin of 16 px, (72 - 16) / 2 = 28,
            // giving an offset of -28.
            popupWindow.showAsDropDown(view,0,dropDownOffsetYBottom)
        } else {
            if (type == DeepBoxConfig.ListType.TRASH){
                // The difference is truncated before scaling, so with the same 72 px and 16 px: 56
                // * -1.55 = -86.8, which truncates to -86.
                val dropDownOffsetYTop = (((activity.resources.getDimension(R.dimen.item_swipe_icon_min_width) -
                        activity.resources.getDimension(R.dimen.list_item_icon_margin))).toInt() * -1.55).toInt()
                popupWindow.showAsDropDown(view,0,dropDownOffsetYTop)
            } else {
                // With the same example numbers, 56 * -3 = -168, which lifts the menu further than
                // in the trash list.
                val dropDownOffsetYTop = (activity.resources.getDimension(R.dimen.item_swipe_icon_min_width) -
                        activity.resources.getDimension(R.dimen.list_item_icon_margin)).toInt() * -3
                popupWindow.showAsDropDown(view,0,dropDownOffsetYTop)
            }
        }

        with(ViewUtils) { popupWindow.dimBackground() }

        // Tapping the root closes the menu without calling any listener method.
        rootView.setOnClickListener {
            popupWindow.dismiss()
        }
        // Saved only after the window is shown, so isShowing() and close() refer to the window
        // just displayed.
        this.popupWindow = popupWindow
        return popupWindow
    }

    /**
     * Returns false before the first show(); after that, it reports the state of the latest window
     * only.
     */
    fun isShowing(): Boolean {
        return if (popupWindow != null) {
            return popupWindow?.isShowing!!
        } else {
            false
        }
    }

    /**
     * Does nothing before the first show(); dismiss() simply delegates here.
     */
    fun close() {
        if (popupWindow != null) {
            popupWindow?.dismiss()
        }
    }

    fun dismiss() = close()
}
