/*
 * Shows a bottom sheet with the details of one storage node: tags, document type, dates, owner,
 * size, thumbnail, permission flags and, for files, a comment thread and a share-link action. The
 * node is turned into JSON by newInstance, kept in the fragment arguments, and read back in
 * onCreate. The view is then filled once from that node in onViewCreated. After that, LiveData
 * results from DeepBoxInfoViewModel drive the thumbnail, the share link and the comment list.
 * Every observer uses viewLifecycleOwner, and binding is only valid between onCreateView and
 * onDestroyView.
 */
package ch.abacus.android.deepscan.settings

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer

import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.databinding.DialogDeepBoxInfoBinding
import ch.abacus.android.deepscan.models.Comment
import ch.abacus.android.deepscan.models.Node
import ch.abacus.android.deepscan.network.Status
import ch.abacus.android.deepscan.utils.AbaNotification
import ch.abacus.android.deepscan.utils.AbaUtils
import ch.abacus.android.deepscan.utils.DeepBoxDocTypeHandler
import ch.abacus.android.deepscan.utils.DeepBoxFileManager
import ch.abacus.android.deepscan.utils.DeepBoxUIUtils
import ch.abacus.android.deepscan.utils.TagUtils
import ch.abacus.android.deepscan.utils.TimeAgoParser
import ch.abacus.android.deepscan.utils.UIUtils
import ch.abacus.android.deepscan.utils.ViewUtils
import ch.abacus.android.deepscan.utils.getSimpleDateFormatServer
import ch.abacus.android.deepscan.utils.themeColor
import ch.abacus.android.deepscan.viewmodels.DeepBoxInfoViewModel
import ch.abacus.android.lib.widget.IconButton
import ch.abacus.android.lib.widget.LayerSliderLayout

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Locale

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DeepBoxInfoDialog : BottomSheetDialogFragment(), KoinComponent {

    /**
     * Set in onCreate from the JSON in the arguments, so it must not be read before onCreate runs.
     * Every setup method reads it.
     */
    internal lateinit var node: Node

    private val viewModel: DeepBoxInfoViewModel by viewModel()
    private val docTypeHandler by inject<DeepBoxDocTypeHandler>()
    private val deepBoxFileManager by inject<DeepBoxFileManager>()
    /**
     * Holds the comments from the last successful load. populateComments rebuilds the rows from
     * this list, not from the server reply.
     */
    private val comments = arrayListOf<Comment>()

    /**
     * Non-null only while the view exists. It is set in onCreateView and cleared in onDestroyView,
     * so the fragment does not keep views after they are destroyed.
     */
    private var _binding: DialogDeepBoxInfoBinding? = null

    /**
     * Throws if read outside the view lifecycle, for example from a callback that arrives after
     * onDestroyView.
     */
    internal val binding get() = _binding!!


    /**
     * Stores the node as a JSON string under the key "node", so the whole object can be rebuilt
     * from the arguments Bundle when the fragment is recreated.
     */
    private fun getArgs(node: Node) = Bundle().apply {
        val gson = Gson()
        putString("node", gson.toJson(node))
    }

    /**
     * Reverses getArgs: reads the JSON string under "node" and uses Gson with a TypeToken to turn
     * it back into a Node.
     */
    private fun putArgs(args: Bundle?) {
        val gson = Gson()
        node = args?.getString("node")
            .let { json ->
                gson.fromJson(json, object : TypeToken<Node?>() {}.type)
            }
    }

    /**
     * Once the sheet is shown, ViewUtils.setupFullHeight is applied to the BottomSheetDialog. It
     * runs in the show listener because the sheet's views exist only by then.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).also { dialog ->
        dialog.setOnShowListener { ViewUtils.setupFullHeight(it as BottomSheetDialog, context) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so node is set before any view setup reads it.
        putArgs(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = DialogDeepBoxInfoBinding.inflate(inflater, container, false)
        .let {
            _binding = it
            it.root
        }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The order matters: setupViews fills static fields and starts the thumbnail request, then the
     * observers and listeners are attached, and updateData starts the comment request last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        setupObservers()
        setupListeners()
        // Comments and shares are loaded only when the node has an id; a node without one shows no
        // comment state at all.
        updateData()
    }

    private fun setupViews() {
        setupToolbar()
        setupInfoViews()
        setupPolicyViews()
        // This first setup covers folders: the button shows only when the policy allows sharing.
        binding.shareFab.apply {
            visibility = if (node.policy?.canShare == true) View.VISIBLE else View.GONE
            setOnClickListener { onActionShareFolderClicked() }
        }
        // For files, the folder setup above is overridden: the button is always visible, shows a
        // link icon and asks the view model for a share link. The result arrives through
        // setupShareLinkObserver.
        if (node.type == "file") {
            binding.shareFab.apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_action_link)
                setOnClickListener {
                    viewModel.getShareLink(node.nodeId)
                }
            }
        }
    }

    private fun setupObservers() {
        setupSharesToNodeObserver()
        setupShareLinkObserver()
    }

    private fun setupShareLinkObserver() {
        // Observed with the sheet's view lifecycle: a reply after the sheet closed is dropped.
        viewModel.shareLinkObservable.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // SUCCESS with a link opens a share intent. If building the intent throws, or the
                // status is ERROR, the same error notification is shown. Any other status, such as
                // LOADING, is ignored.
                when (it.status) {
                    Status.SUCCESS -> {
                        it.data?.let {
                            try {
                                DeepBoxUIUtils.createFileShareIntent(context, it)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                AbaNotification.showNotificationError(binding.root, R.string.dialog_document_context_create_share_link_failed)
                            }
                        }
                    }
                    Status.ERROR -> {
                        AbaNotification.showNotificationError(binding.root, R.string.dialog_document_context_create_share_link_failed)
                    }
                    else -> {

                    }
                }
            }
        })
    }

    private fun setupSharesToNodeObserver() {
        // SharesToNodeObserver gets this fragment and handles the shares result itself.
        viewModel.sharesToNodeObservable.observe(viewLifecycleOwner, SharesToNodeObserver(this))
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            title = node.name
            setNavigationOnClickListener {
                dismiss()
            }
        }
        // Applied after the title is set, so a long node name is cut short instead of wrapping the
        // toolbar.
        UIUtils.makeToolbarTitleEllipsize(binding.toolbar)
    }

    private fun setupListeners() {
        // The three section headers show or hide their section and swap the arrow icon.
        context?.let {
            binding.infoView.setOnClickListener(InfoContainerToggleListener(it, binding))
            binding.commentsView.setOnClickListener(CommentsContainerToggleListener(it, binding))
            binding.policyView.setOnClickListener(PolicyContainerToggleListener(it, binding))
        }
        binding.commentsAdd.setOnClickListener {
            launchCommentDialog()
        }
        binding.errorViewRetry.setOnClickListener {
            // Retry repeats only the comment request, and only when the node has an id.
            node.nodeId?.let { loadComments(it) }
        }
    }

    private fun setupInfoViews() {

        // Each tag is inflated as a small Chip. TagUtils may restyle it as a system tag, and its
        // close icon is hidden so the chip is display-only.
        if (!node.tags.isNullOrEmpty()) {
            binding.tagsContainer.visibility = View.VISIBLE
            node.tags?.forEach { tag ->
                (layoutInflater.inflate(R.layout.view_tag_small, null) as Chip).apply {
                    text = tag.displayName
                    TagUtils.selectSystemTag(this, tag)
                    isCloseIconVisible = false
                    binding.tagsChipGroup.addView(this)
                }
            }
        } else {
            binding.tagsContainer.visibility = View.GONE
        }

        if (!node.documentType.isNullOrEmpty()) {
            binding.documentTypeContainer.visibility = View.VISIBLE
            // Uses the doc type name for the current device language first. If there is none, it
            // falls back to the handler's generic name for that id.
            binding.docTypeTextView.text = docTypeHandler.getLocalStringToId(node.documentType, Locale.getDefault().language) ?: docTypeHandler.getDocTypeAccordingToId(node.documentType)
        }

        try {
            // The server timestamp is parsed and turned into relative text. A null time gives an
            // empty string. If parsing throws, the catch writes the raw timestamp string instead.
            binding.createdTextView.text = getString(R.string.deepbox_info_creation_formatted, node.created?.time?.let { date -> TimeAgoParser.convertTimeToText(getSimpleDateFormatServer().parse(date)) } ?: "", node.created?.user?.displayName)
        } catch (e: Exception) {
            e.printStackTrace()
            binding.createdTextView.text = getString(R.string.deepbox_info_creation_formatted, node.created?.time, node.created?.user?.displayName)
        }

        try {
            binding.modifiedTextView.text = getString(R.string.deepbox_info_creation_formatted, node.modified?.time?.let { date -> TimeAgoParser.convertTimeToText(getSimpleDateFormatServer().parse(date)) } ?: "", node.modified?.user?.displayName)
        } catch (e: Exception) {
            e.printStackTrace()
            binding.modifiedTextView.text = getString(R.string.deepbox_info_creation_formatted, node.modified?.time, node.modified?.user?.displayName)
        }

        try {
            binding.lastAccessedTextView.text = getString(R.string.deepbox_info_creation_formatted, node.accessed?.time?.let { date -> TimeAgoParser.convertTimeToText(getSimpleDateFormatServer().parse(date)) } ?: "", node.accessed?.user?.displayName)
        } catch (e: Exception) {
            e.printStackTrace()
            binding.lastAccessedTextView.text = getString(R.string.deepbox_info_creation_formatted, node.accessed?.time, node.accessed?.user?.displayName)
        }


        binding.ownerTextView.text = node.ownerUser?.displayName
        binding.sizeTextView.text = AbaUtils.getFileSizeDeepBox(node.size)

        // Hidden until an image or icon has been chosen. For files that happens only when the
        // thumbnail request finishes.
        binding.thumbnailImageView.visibility = View.INVISIBLE


        // Only files get a mime type, an "open" action, a tap-to-open thumbnail and a thumbnail
        // download. The folder-only share view is hidden for them.
        if (node.type == "file") {
            binding.kindTextView.text = node.mimeType
            binding.shareView.visibility = View.GONE
            binding.openTextView.visibility = View.VISIBLE
            binding.openTextView.setOnClickListener {
                launchContentDialog(node)
            }
            binding.thumbnailImageView.setOnClickListener {
                launchContentDialog(node)
            }
            downloadFile(node.nodeId)

        } else {
            // Folders show a folder icon tinted with the theme's primary colour. The shared
            // variant is used when hasShares is true. If no context is attached, the thumbnail
            // stays invisible.
            context?.let { ctx ->
                if (node.hasShares == true) {
                    binding.thumbnailImageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_folder_shared_outline))
                    ImageViewCompat.setImageTintList(binding.thumbnailImageView, ColorStateList.valueOf(ctx.themeColor(R.attr.colorPrimary)))
                } else {
                    binding.thumbnailImageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_action_folder_outline))
                    ImageViewCompat.setImageTintList(binding.thumbnailImageView, ColorStateList.valueOf(ctx.themeColor(R.attr.colorPrimary)))
                }
                binding.thumbnailImageView.visibility = View.VISIBLE
            }
            binding.kindTextView.text = node.type
            binding.openTextView.visibility = View.GONE
            // Folders never show the comments card, though updateData still requests their
            // comments when they have an id.
            binding.commentsCardView.visibility = View.GONE
        }
    }

    private fun launchContentDialog(node: Node) {
        // Does nothing for a node without an id, because FileContentDialog needs one.
        node.nodeId?.let {
            FileContentDialog.newInstance(nodeId = it, title = node.name, mimeType = node.mimeType, fileSize = node.size).display(requireContext())
        }
    }

    /**
     * True shows a check icon. Both false and null show a close icon, so an unknown permission
     * looks the same as a denied one.
     */
    private fun setupBooleanValues(view: ImageView, value: Boolean?) {
        if (value == true) {
            view.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.routing_check))
        } else {
            view.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_action_close))
        }
    }


    private fun setupPolicyViews() {

        // With no policy, the permission icons keep whatever the layout sets.
        node.policy?.let { policy ->
            setupBooleanValues(binding.canAddChildrenImageView, policy.canAddChildren)
            setupBooleanValues(binding.canBeDeletedImageView, policy.canDelete)
            setupBooleanValues(binding.canBeDownloadedImageView, policy.canDownload)
            setupBooleanValues(binding.canListChildrenImageView, policy.canListChildren)
            setupBooleanValues(binding.canBeMovedShareOutImageView, policy.canMoveOutOfBox)
            setupBooleanValues(binding.canBeMovedToInboxImageView, policy.canMoveToInbox)
            setupBooleanValues(binding.canBeMovedWithinShareImageView, policy.canMoveWithinBox)
            setupBooleanValues(binding.canBePurgedImageView, policy.canPurge)
            setupBooleanValues(binding.canReadInfoImageView, policy.canReadNodeInfo)
            setupBooleanValues(binding.canBeRenamedImageView, policy.canRename)
            setupBooleanValues(binding.canBeUndeletedImageView, policy.canRevert)
            setupBooleanValues(binding.canBeSharedImageView, policy.canShare)
        }
    }

    /**
     * Public entry point to refresh the data. It gives the view model the node id and then reloads
     * comments, so the view must already exist because loadComments observes with
     * viewLifecycleOwner.
     */
    fun updateData() {
        node.nodeId?.let {
            viewModel.setNodeId(it)
            loadComments(it)
        }
    }

    /**
     * Throws for any context that is not an AppCompatActivity, because showing needs its support
     * fragment manager.
     */
    fun display(context: Context?) {
        if (context is AppCompatActivity) {
            // Uses the companion object's toString() as the fragment tag.
            show(context.supportFragmentManager, Companion.toString())
        } else {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    private fun downloadFile(nodeId: String?) {
        nodeId?.let {
            // SUCCESS passes the returned data as a string URL to showImageDialog. ERROR falls
            // back to the mime-type icon, tinted with the primary colour. LOADING leaves the
            // thumbnail invisible.
            viewModel.downloadThumbnail(it).observe(viewLifecycleOwner, Observer { result ->
                result?.let {
                    when (it.status) {
                        Status.SUCCESS -> {
                            showImageDialog(it.data?.string())
                        }
                        Status.ERROR -> {
                            context?.let { ctx ->
                                binding.thumbnailImageView.setImageDrawable(deepBoxFileManager.getDrawableToMimeType(node.mimeType))
                                binding.thumbnailImageView.setColorFilter(ContextCompat.getColor(ctx, R.color.deepbox_primary), PorterDuff.Mode.SRC_IN)
                                binding.thumbnailImageView.visibility = View.VISIBLE
                            }
                        }
                        else -> { }
                    }
                }
            })
        }
    }

    private fun loadComments(nodeId: String) {
        viewModel.getComments(nodeId)
            .observe(viewLifecycleOwner, Observer {
                it?.let { resource ->
                    when(resource.status) {
                        Status.SUCCESS -> {
                            resource.data?.comments?.let { retComments ->
                                refreshComments(retComments)
                            }
                        }
                        Status.ERROR -> {
                            // The message goes into errorView, which handleCommentsVisibility
                            // makes visible for ERROR together with the retry button.
                            binding.errorView.text = it.message
                        }
                        else -> { }
                    }
                    handleCommentsVisibility(resource.status)
                }
            })
    }

    private fun uploadComment(nodeId: String, comment: String) {
        // The comment list is loaded again only after the upload succeeds, so the new comment
        // comes from the server copy.
        viewModel.uploadComment(nodeId, comment).observe(viewLifecycleOwner, Observer {
            it?.let {
                when(it.status) {
                    Status.SUCCESS -> {
                        handleCommentsVisibility(it.status)
                        loadComments(nodeId)
                    }
                    // After showing the message, the state is set to SUCCESS instead of ERROR.
                    // This brings back the existing comment list and add button, not the retry
                    // view, which is meant for a failed load.
                    Status.ERROR -> {
                        it.message?.let {
                            AbaNotification.showNotificationError(binding.root, it)
                        }
                        handleCommentsVisibility(Status.SUCCESS)
                    }
                    Status.LOADING -> {
                        handleCommentsVisibility(it.status)
                    }
                    else -> { }
                }
            }
        })
    }

    /**
     * Follows the same state rules as uploadComment: LOADING shows the spinner, SUCCESS reloads,
     * and ERROR notifies and brings back the list.
     */
    private fun updateComment(nodeId: String, commentId: String, comment: String) {
        viewModel.updateComment(nodeId, commentId, comment).observe(viewLifecycleOwner, Observer {
            it?.let {
                when(it.status) {
                    Status.SUCCESS -> {
                        handleCommentsVisibility(it.status)
                        loadComments(nodeId)
                    }
                    Status.ERROR -> {
                        it.message?.let {
                            AbaNotification.showNotificationError(binding.root, it)
                        }
                        handleCommentsVisibility(Status.SUCCESS)
                    }
                    Status.LOADING -> {
                        handleCommentsVisibility(it.status)
                    }
                    else -> { }
                }
            }
        })
    }


    /**
     * Internal so CommentDeleteClickListener can call it. It follows the same state rules as
     * uploadComment.
     */
    internal fun deleteComment(nodeId: String, commentId: String) {
        viewModel.deleteComment(nodeId, commentId).observe(viewLifecycleOwner, Observer {
            it?.let {
                when(it.status) {
                    Status.SUCCESS -> {
                        handleCommentsVisibility(it.status)
                        loadComments(nodeId)
                    }
                    Status.ERROR -> {
                        it.message?.let { message ->
                            AbaNotification.showNotificationError(binding.rootView, message)
                        }
                        handleCommentsVisibility(Status.SUCCESS)
                    }
                    Status.LOADING -> {
                        handleCommentsVisibility(it.status)
                    }
                    else -> { }
                }
            }
        })
    }

    /**
     * Exactly one of list, spinner or error text is shown for each status, and errorViewRetry
     * always matches errorView's visibility. Any status other than these three leaves the views as
     * they are.
     */
    private fun handleCommentsVisibility(status: Status) {
        when (status) {
            Status.SUCCESS -> {
                binding.commentsHolder.visibility = View.VISIBLE
                binding.loadingIndicator.visibility = View.GONE
                binding.errorView.visibility = View.GONE
                binding.errorViewRetry.visibility = binding.errorView.visibility
                // The add button shows only in the SUCCESS state, and only when the node policy
                // allows comments.
                binding.commentsAdd.visibility = if (!canAddComments()) View.GONE else View.VISIBLE
            }
            Status.ERROR -> {
                binding.commentsHolder.visibility = View.GONE
                binding.loadingIndicator.visibility = View.GONE
                binding.errorView.visibility = View.VISIBLE
                binding.errorViewRetry.visibility = binding.errorView.visibility
                binding.commentsAdd.visibility = View.GONE
            }
            Status.LOADING -> {
                binding.commentsHolder.visibility = View.GONE
                binding.loadingIndicator.visibility = View.VISIBLE
                binding.errorView.visibility = View.GONE
                binding.errorViewRetry.visibility = binding.errorView.visibility
                binding.commentsAdd.visibility = View.GONE
            }
        }
    }

    /**
     * A missing policy or a null canComment counts as not allowed.
     */
    private fun canAddComments() = node.policy?.canComment == true

    /**
     * Copies the values into the field instead of keeping the caller's list, so later changes to
     * the reply do not affect the rows shown.
     */
    private fun refreshComments(comments: ArrayList<Comment>) {
        this.comments.clear()
        this.comments.addAll(comments)
        populateComments()
    }

    private fun populateComments() {
        // All rows are removed first, so rebuilding after each reload does not duplicate comments.
        binding.commentsHolder.removeAllViews()
        for (comment in comments) {
            val view = layoutInflater.inflate(R.layout.deep_box_comment_item, binding.commentsHolder, false)
            val commentTextView = view.findViewById<TextView>(R.id.commentText)
            val buttonDelete = view.findViewById<IconButton>(R.id.buttonDelete)
            val slider = view.findViewById<LayerSliderLayout>(R.id.slider)

            commentTextView.text = comment.text

            // A comment without a policy gets no edit or delete handlers. With a policy, tapping
            // the row edits only when canEdit is true. The delete button shows only when canPurge
            // is true, though its listener is always attached.
            comment.commentPolicy?.let {
                if (it.canEdit == true) view.setOnClickListener(CommentEditClickListener(view, slider, comment, buttonDelete, this))
                buttonDelete.visibility = if(it.canPurge == true) View.VISIBLE else View.GONE
                buttonDelete.setOnClickListener(CommentDeleteClickListener(view, slider, comment, buttonDelete, this))
            }

            binding.commentsHolder.addView(view)
        }
    }


    /**
     * With no comment, or one without an id, the dialog's result is uploaded as a new comment.
     * Otherwise it updates that comment. A node without an id discards the result.
     */
    internal fun launchCommentDialog(comment: Comment? = null) {
        DeepBoxCommentDialog.newInstance(comment?.text, object : DeepBoxCommentDialog.Callback {
            override fun onCommentChanged(commentText: String) {
                node.nodeId?.let { nodeId ->
                    comment?.commentId?.let {
                        updateComment(nodeId, it, commentText)
                    } ?: kotlin.run {
                        uploadComment(nodeId, commentText)
                    }
                }
            }
        }).display(requireContext())
    }


    @SuppressLint("CheckResult")
    private fun showImageDialog(url: String?) {

        if (context != null) {
            // Clears the tint that the folder or error branches may have set, so the loaded image
            // keeps its own colours.
            binding.thumbnailImageView.imageTintList = null
            binding.thumbnailImageView.visibility = View.VISIBLE
            // Glide loads the image into the view, tied to this fragment's lifecycle. If loading
            // fails, it shows the mime-type icon.
            Glide.with(this)
                .load(Uri.parse(url))
                .error(deepBoxFileManager.getDrawableToMimeType(node.mimeType))
                .into(binding.thumbnailImageView)
        }
    }

    private fun onActionShareFolderClicked() {
    }

    companion object {

        /**
         * The only shown way to create the dialog with a node. Using a bare constructor would
         * leave the arguments empty for putArgs.
         */
        fun newInstance(node: Node) = DeepBoxInfoDialog().apply {
            arguments = getArgs(node)
        }
    }
}
