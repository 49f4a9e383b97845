/*
 * Shows a full-height bottom sheet for browsing a DeepBox box's folders, or its inbox, and for
 * picking a folder for a view, upload or move action. newInstance packs the launch values into the
 * fragment's arguments. onCreate unpacks them through putArgs, and onViewCreated then binds the
 * views, loads the root node and registers observers on the shared DeepBoxViewModel.
 * navigationList holds the path from the root to the folder on screen: cell taps append to it,
 * breadcrumb taps and back presses cut it, and fetchFolders lists the children of its last entry.
 * The action button dismisses the sheet and hands that last entry to the Callback listener, while
 * move, delete and rename results from the view model reload the current folder.
 */
package ch.abacus.android.deepscan.views

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.models.Node
import ch.abacus.android.deepscan.network.Status
import ch.abacus.android.deepscan.utils.AbaNotification
import ch.abacus.android.deepscan.utils.DeepBoxUIUtils
import ch.abacus.android.deepscan.utils.UIUtils
import ch.abacus.android.deepscan.utils.ViewUtils
import ch.abacus.android.deepscan.viewmodels.DeepBoxViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent

/**
 * Acts as the adapter's DeepBoxMoveAdapter.CellClickListener, so a tapped row comes back through
 * onCellClicked.
 */
class DeepBoxNodePathDialog : BottomSheetDialogFragment(), KoinComponent, DeepBoxMoveAdapter.CellClickListener {

    /**
     * Koin's lazy view-model delegate; the DeepBoxViewModel is resolved on first access through
     * getViewModel.
     */
    private val viewModelLazy = viewModel<DeepBoxViewModel>()

    /**
     * putArgs reads both ids back from the arguments, using empty strings when they are missing.
     * boxNodeId alone loads the files root; together with deepBoxNodeId it loads the inbox.
     */
    private lateinit var boxNodeId: String
    private lateinit var deepBoxNodeId: String
    private var uri: String = ""

    /**
     * Breadcrumb strip; it is hidden once inbox files load, because the inbox listing never fills
     * navigationList.
     */
    private lateinit var headerView: HorizontalScrollView
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingIndicator: CircularProgressIndicator
    private lateinit var emptyView: TextView

    /**
     * A new instance replaces it on every setupRecyclerView call; handleVisibility checks
     * isInitialized before reading its item count.
     */
    private lateinit var adapter: DeepBoxMoveAdapter

    private lateinit var bottomLayout: View
    private lateinit var actionButton: Button
    /**
     * Shown only when the loaded root qualifies for the inbox in getFilesNodeId; tapping it
     * reports onInboxSelected and dismisses the sheet.
     */
    private lateinit var inboxView: Button
    private lateinit var currentTitleText: LinearLayout
    private lateinit var toolbar: Toolbar
    private lateinit var errorView: TextView
    private lateinit var errorViewRefresh: Button
    private lateinit var rootView: View

    /**
     * Used in titles and as the label of the first breadcrumb, in place of the root node's own
     * name.
     */
    private var boxName: String = ""
    /**
     * When true, getFilesNodeId lists the inbox instead of the files root, and every reload after
     * a rename, delete or move does the same.
     */
    private var showInbox = false

    /**
     * The node being moved or viewed, which may be null; updateNode passes it as the source, while
     * uploadFile always sends null.
     */
    private var node: Node? = null
    /**
     * display sets it first, and onAttach replaces it when the host activity implements Callback,
     * because attaching happens after display has stored the passed callback.
     */
    private var listener: Callback? = null

    /**
     * Decoded from JSON in putArgs and handed to the adapter unchanged.
     */
    private lateinit var selectedFolderIds: ArrayList<String>

    /**
     * Defaults to VIEW; putArgs keeps the current value when the arguments hold no known method
     * name.
     */
    private var selectedMethod: Method = Method.VIEW

    /**
     * One dialog serves all three modes. VIEW browses files and folders without the bottom bar,
     * while UPLOAD and MOVE list folders only and confirm with the action button. They cross the
     * Bundle as the strings VIEW, UPLOAD and MOVE.
     */
    sealed class Method {
        object VIEW : Method()
        object UPLOAD : Method()
        object MOVE : Method()
    }

    companion object {

        /**
         * selectedFolderNodeIds is required and, like node, is stored as JSON, so putArgs must be
         * able to read both back through Gson.
         */
        fun newInstance(
            deepBoxNodeId: String,
            boxNodeId: String,
            node: Node?,
            selectedMethod: Method,
            uri : String = "",
            boxName : String = "",
            showInboxFiles : Boolean = false,
            selectedFolderNodeIds : ArrayList<String>
        ): DeepBoxNodePathDialog {
            val fragment = DeepBoxNodePathDialog()
            // selectedMethod is set as a field and also stored in the arguments, so putArgs
            // restores it when the system recreates the fragment; uri is a field only. The values
            // that go into the Bundle survive.
            fragment.selectedMethod = selectedMethod
            fragment.uri = uri
            fragment.arguments = fragment.getArgs(deepBoxNodeId, boxNodeId, node, boxName, showInboxFiles, selectedFolderNodeIds).apply {
                putString("selectedMethod", when (selectedMethod) {
                    Method.VIEW -> "VIEW"
                    Method.UPLOAD -> "UPLOAD"
                    Method.MOVE -> "MOVE"
                })
            }
            return fragment
        }
    }


    /**
     * Packs the launch values under the fixed keys that putArgs reads. node and the folder id list
     * go in as Gson JSON strings, and a null node becomes the JSON text null.
     */
    private fun getArgs(
        deepBoxNodeId: String,
        boxNodeId: String,
        node: Node? = null,
        boxName: String,
        showInboxFiles : Boolean,
        selectedFolderNodeIds : ArrayList<String>
    ): Bundle {

        return Bundle().apply {
            putString("node", Gson().toJson(node))
            putString("deepBoxNodeId", deepBoxNodeId)
            putString("boxNodeId", boxNodeId)
            putString("boxName", boxName)
            putBoolean("showInbox",showInboxFiles)
            putString("selectedFolderNodeIds",Gson().toJson(selectedFolderNodeIds))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Applies the DialogAnimation style to the dialog window once the host activity exists;
        // with no dialog or window, the ?. chain does nothing.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    /**
     * Restores the fields from the arguments. A missing args Bundle leaves the ids and box name
     * empty, node null and showInbox false. Gson turns the JSON text null, or a missing string,
     * back into a null node.
     */
    private fun putArgs(args: Bundle?) {
        node = Gson().fromJson(
            args?.getString("node"),
            object : TypeToken<Node>() {}.type
        )
        deepBoxNodeId = args?.getString("deepBoxNodeId") ?: ""
        boxNodeId = args?.getString("boxNodeId") ?: ""
        boxName = args?.getString("boxName") ?: ""
        selectedMethod = when (args?.getString("selectedMethod")) {
            "VIEW" -> Method.VIEW
            "UPLOAD" -> Method.UPLOAD
            "MOVE" -> Method.MOVE
            else -> selectedMethod
        }
        showInbox = args?.getBoolean("showInbox") ?: false
        selectedFolderIds = Gson().fromJson(
            args?.getString("selectedFolderNodeIds"),
            object : TypeToken<ArrayList<String>>() {}.type
        ) as ArrayList<String>
    }

    /**
     * require throws IllegalArgumentException unless the context is an AppCompatActivity. The
     * sheet is shown through that activity's support fragment manager, tagged with the class name.
     * The callback is stored before show, so onAttach can still replace it.
     */
    fun display(context: Context?, callback: Callback? = null) {
        require(context is AppCompatActivity) { "Expecting the argument to be an instance of AppCompatActivity" }
        listener = callback
        this.show(context.supportFragmentManager, DeepBoxNodePathDialog::class.java.toString())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Callback) {
            listener = context
        }
    }

    /**
     * Routes the sheet's back button to this fragment's onBackPressed, so back first walks up the
     * folder path instead of closing. When the sheet shows, the dialog is passed to
     * ViewUtils.setupFullHeight.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return object : BottomSheetDialog(requireContext()) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() = this@DeepBoxNodePathDialog.onBackPressed()
        }.apply {
            setOnShowListener { dialog: DialogInterface? ->
                ViewUtils.setupFullHeight(dialog as BottomSheetDialog, this@DeepBoxNodePathDialog.context)
            }
        }
    }

    private fun getViewModel() = viewModelLazy.value

    /**
     * Implemented by the host, or by the anonymous object in setupRecyclerView for row actions; on
     * the listener field, only onNodeSelected and onInboxSelected are called here.
     */
    interface Callback {
        fun onNodeSelected(srcNode: Node?, dstNode: Node, method: Method)
        fun deleteNode(node: Node)
        fun renameClicked(node: Node)
        fun shareClicked(node: Node)
        fun onInboxSelected()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are unpacked before any view exists, so onViewCreated and its setup steps
        // see the restored ids, node and method.
        putArgs(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_node_location,container)
    }

    /**
     * refViews must run first because every later step touches the lateinit views. setupMethod
     * sets a default action-button text, which addNodeToNavigationView overwrites once the root
     * arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refViews(view)
        setupToolbar()
        setupMethod()
        setupErrorView()
        getFilesNodeId(showInbox)
        setupMoveNodeObserver()
        setupDeleteNodeObservable()
        setupRenameFolderObservable()
        setupShareObserver()
    }


    /**
     * Only SUCCESS with data opens a share intent; a failure to build it, or an ERROR status,
     * shows the same snackbar. This observer never calls handleVisibility, so the list views stay
     * as they are.
     */
    private fun setupShareObserver() {
        getViewModel().shareLinkObservable.observe(this) { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    resource.data?.let {
                        try {
                            DeepBoxUIUtils.createFileShareIntent(context, it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            DeepBoxUIUtils.showSnackbar(
                                rootView,
                                getString(R.string.dialog_document_context_create_share_link_failed)
                            )
                        }
                    }
                }
                Status.ERROR -> {
                    DeepBoxUIUtils.showSnackbar(
                        rootView,
                        getString(R.string.dialog_document_context_create_share_link_failed)
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * handleVisibility runs after every status, so a LOADING rename also hides the list behind the
     * spinner until a result arrives.
     */
    private fun setupRenameFolderObservable() {
        getViewModel().renameNodeObservable.observe(this) { resource ->
            resource?.let {

                when (resource.status) {
                    Status.SUCCESS -> {
                        AbaNotification.showNotification(rootView, R.string.deepbox_node_updated)
                        // Reloads the folder shown (getFilesNodeId keeps the navigation list).
                        getFilesNodeId(showInbox)
                    }
                    Status.ERROR -> {
                        AbaNotification.showNotificationError(
                            rootView,
                            getString(R.string.app_error)
                        )
                    }
                    else -> {}
                }

                handleVisibility(resource.status)
            }
        }
    }

    /**
     * Works like the rename observer: success reloads the folder and confirms the move to trash,
     * an error shows a generic message, and handleVisibility follows every status.
     */
    private fun setupDeleteNodeObservable() {
        getViewModel().deleteNodeObservable.observe(this) { resource ->
            resource?.let {

                when (resource.status) {
                    Status.SUCCESS -> {
                        // Reloads the folder shown as well.
                        getFilesNodeId(showInbox)
                        AbaNotification.showNotification(rootView, R.string.deepbox_node_moved_to_trash)
                    }
                    Status.ERROR -> {
                        AbaNotification.showNotificationError(
                            rootView,
                            getString(R.string.app_error)
                        )
                    }
                    else -> {}
                }

                handleVisibility(resource.status)
            }
        }
    }

    /**
     * Reloads only when SUCCESS carries data. No handleVisibility call here, so the reload's own
     * observer drives the loading and list views.
     */
    private fun setupMoveNodeObserver() {

        getViewModel().moveNodeObservable.observe(this) { resource ->
            resource?.let {

                when (resource.status) {
                    Status.SUCCESS -> {
                        resource.data?.let {
                            AbaNotification.showNotification(rootView, R.string.deepbox_node_moved)
                            getFilesNodeId(showInbox)
                        }
                    }
                    Status.ERROR -> {
                        AbaNotification.showNotificationError(
                            rootView,
                            R.string.deepbox_node_moved_failed
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Binds every lateinit view field from the inflated layout; setupRecyclerView looks up
     * emptyView again separately for the adapter.
     */
    private fun refViews(view: View) {
        toolbar = view.findViewById(R.id.toolbar)
        rootView = view.findViewById(R.id.rootView)
        currentTitleText = view.findViewById(R.id.currentTitleText)
        headerView = view.findViewById(R.id.headerView)
        recyclerView = view.findViewById(R.id.recyclerView)
        emptyView = view.findViewById(R.id.emptyView)
        errorView = view.findViewById(R.id.errorView)
        errorViewRefresh = view.findViewById(R.id.errorViewRefresh)
        loadingIndicator = view.findViewById(R.id.loadingIndicator)
        actionButton = view.findViewById(R.id.actionButton)
        bottomLayout = view.findViewById(R.id.bottomLayout)
        inboxView = view.findViewById(R.id.actionButtonInbox)
    }

    private fun setupToolbar() {
        // The navigation icon closes the whole sheet at once, unlike back, which steps up one
        // folder.
        toolbar.setNavigationOnClickListener { dismiss() }
    }

    /**
     * Sets the title and action text for each mode; UPLOAD fills boxName into the
     * dialog_browse_select_folder format, and VIEW hides the bottom bar entirely.
     */
    private fun setupMethod() {
        when (selectedMethod) {
            Method.VIEW -> {
                toolbar.title = boxName
                bottomLayout.visibility = View.GONE
            }
            Method.UPLOAD -> {
                toolbar.title = String.format(getString(R.string.dialog_browse_select_folder), boxName)
                actionButton.text = getString(R.string.dialog_browse_select_root)
            }
            Method.MOVE -> {
                toolbar.title = "\"" + node?.name + "\" " + getString(R.string.deepbox_menu_item_move_to)
                actionButton.text = getString(R.string.deepbox_menu_move)
            }
        }
        UIUtils.makeToolbarTitleEllipsize(toolbar)
        actionButton.setOnClickListener { actionButtonClicked() }

        inboxView.setOnClickListener{
            listener?.onInboxSelected()
            dismiss()
        }
    }

    /**
     * VIEW and MOVE both report the dialog's node as the source; UPLOAD reports none.
     */
    private fun actionButtonClicked() {
        when (selectedMethod) {
            Method.VIEW -> updateNode()
            Method.UPLOAD -> uploadFile()
            Method.MOVE -> updateNode()
        }
    }

    /**
     * Builds a fresh adapter starting from an empty list, which refreshList fills right after. Row
     * actions go through the anonymous Callback to the view model, whose observables then reload
     * the folder.
     */
    private fun setupRecyclerView() {

        recyclerView.layoutManager = LinearLayoutManager(context)

        adapter = DeepBoxMoveAdapter(
            node,
            arrayListOf(),
            this,
            view?.findViewById(R.id.emptyView),
            selectedMethod,
            context,
            selectedFolderIds,
            object : Callback {
                // Moves srcNode under dstNode through the view model, and the result arrives in
                // setupMoveNodeObserver; a null srcNode passes a null source id.
                override fun onNodeSelected(srcNode: Node?, dstNode: Node, method: Method) {
                    getViewModel().moveNode(srcNode?.nodeId, dstNode.nodeId)
                }

                // Nodes without an id are ignored.
                override fun deleteNode(node: Node) {
                    node.nodeId?.let {
                        getViewModel().deleteNodeClicked(it)
                    }
                }

                // Opens the rename dialog prefilled with the current name. The new name is sent
                // only if the node has an id, and the result reaches setupRenameFolderObservable.
                override fun renameClicked(node: Node) {

                    DeepBoxCreateOrRenameDialog(
                        DeepBoxCreateOrRenameDialog.BaseType.FOLDER,
                        node.name,
                        object : DeepBoxCreateOrRenameDialog.Callback {
                            override fun onCreateOrRename(name: String) {
                                node.nodeId?.let {
                                    getViewModel().renameNode(name, it)
                                }
                            }
                        }
                    ).display(requireContext())
                }

                // isFile is true only for nodes whose type is exactly "file"; onActionShareClicked
                // ignores all others.
                override fun shareClicked(node: Node) {
                    onActionShareClicked(
                        node,
                        node.type == "file"
                    )
                }

                // Left empty because inboxView's own click listener handles inbox selection.
                override fun onInboxSelected() {

                }

            }
        )
        recyclerView.adapter = adapter
        BouncyRecyclerViewUtils().setupBouncyRecyclerView(recyclerView)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    /**
     * Requests a share link only for files; the result comes back through setupShareObserver.
     */
    fun onActionShareClicked(node: Node, isFile: Boolean) {
        if (isFile) {
            getViewModel().shareClicked(node, isFile)
        }
    }

    /**
     * Retry reloads the root if it never loaded and the path is empty; otherwise it relists the
     * current folder, since fetchFolders needs at least one path entry.
     */
    private fun setupErrorView() {
        errorViewRefresh.setOnClickListener {
            if (navigationList.isEmpty()) {
                getFilesNodeId(showInbox)
            } else {
                fetchFolders()
            }
        }
    }

    private fun refreshList(nodes: MutableList<Node>) {
        // Pickers list only folders; browsing (VIEW) lists the files too.
        val folders = nodes.filter {
            it.type == "folder" || selectedMethod == Method.VIEW
        }
        // updateList replaces the adapter's data, and notifyDataSetChanged redraws every row
        // because no finer change events are sent.
        adapter.updateList(folders.toMutableList())
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows exactly one of list, empty text, spinner, or error with its retry button for the given
     * status; a null or other status changes none of them. SUCCESS picks list or empty text from
     * the adapter's item count and treats a missing adapter as empty.
     */
    private fun handleVisibility(status: Status?) {
        when (status) {
            Status.ERROR -> {
                recyclerView.visibility = View.GONE
                emptyView.visibility = View.GONE
                loadingIndicator.visibility = View.GONE
                errorView.visibility = View.VISIBLE
                errorViewRefresh.visibility = errorView.visibility
            }
            Status.LOADING -> {
                recyclerView.visibility = View.GONE
                emptyView.visibility = View.GONE
                loadingIndicator.visibility = View.VISIBLE
                errorView.visibility = View.GONE
                errorViewRefresh.visibility = errorView.visibility
            }
            Status.SUCCESS -> {
                recyclerView.visibility =
                    if (::adapter.isInitialized && adapter.itemCount > 0) View.VISIBLE else View.GONE
                emptyView.visibility =
                    if (::adapter.isInitialized && adapter.itemCount > 0) View.GONE else View.VISIBLE
                loadingIndicator.visibility = View.GONE
                errorView.visibility = View.GONE
                errorViewRefresh.visibility = errorView.visibility
            }
            else -> {}
        }

        // Runs for every status: the action button appears only once the path has an entry, so it
        // stays hidden in inbox mode, which never fills navigationList.
        actionButton.visibility = if (navigationList.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Loads either the inbox listing or the box's files root. In inbox mode the result is listed
     * directly and the breadcrumb is hidden. Otherwise the root becomes the first path entry and
     * fetchFolders lists its children.
     */
    private fun getFilesNodeId(showInboxFiles : Boolean) {

        if (showInboxFiles) {

            getViewModel().getInboxFiles(deepBoxNodeId,boxNodeId).observe(
                viewLifecycleOwner
            ) { resource ->
                resource?.let {

                    when (resource.status) {
                        Status.SUCCESS -> {
                            resource.data?.let { data ->

                                headerView.visibility = View.GONE
                                toolbar.title = getString(R.string.dialog_new_item_inbox)
                                setupRecyclerView()

                                data.nodes?.let { nodes ->
                                    refreshList(nodes.toMutableList())
                                }
                            }
                        }
                        Status.ERROR -> {
                            // The error text comes from the resource message; handleVisibility
                            // below then makes it visible.
                            errorView.text = resource.message
                        }
                        else -> {}
                    }

                    handleVisibility(resource.status)
                }
            }
        } else {
            getViewModel().getFilesNode(boxNodeId).observe(viewLifecycleOwner) { resource ->
                resource?.let {

                    when (resource.status) {
                        Status.SUCCESS -> {
                            resource.data?.let { data ->

                                if (data.name.equals("files", false) && selectedMethod == Method.UPLOAD &&
                                    data.isQueueEnabled == true
                                ){
                                    inboxView.visibility = View.VISIBLE
                                }

                                // The root is the first navigation entry; a reload after a
                                // rename, move or delete keeps the entries and loads the current
                                // folder again.
                                if (navigationList.isEmpty()) addNodeToNavigationView(data)
                                fetchFolders()
                            }
                        }
                        Status.ERROR -> {
                            errorView.text = resource.message
                        }
                        else -> {}
                    }

                    handleVisibility(resource.status)
                }
            }
        }
    }

    /**
     * Lists the children of the last path entry. It needs a non-empty navigationList and a
     * non-null nodeId, since last() and !! throw otherwise. Each call observes a new LiveData from
     * getNodes, tied to the view's lifecycle.
     */
    internal fun fetchFolders() {
        getViewModel().getNodes(getCurrentNode().nodeId!!).observe(viewLifecycleOwner) { resource ->
            resource?.let {

                when (resource.status) {
                    Status.SUCCESS -> {
                        // The adapter is rebuilt on every fetch, including errors; before the first
                        // fetch returns there is none, and handleVisibility shows the empty view.
                        setupRecyclerView()
                        resource.data?.let {
                            it.nodes?.let { nodes ->
                                refreshList(nodes.toMutableList())
                            }
                        }
                    }
                    Status.ERROR -> {
                        setupRecyclerView()
                        errorView.text = resource.message
                    }
                    else -> {}
                }

                handleVisibility(resource.status)
            }
        }
    }

    /**
     * Dismisses the sheet, then reports the current folder as the destination with no source node.
     */
    private fun uploadFile() {
        dismiss()
        listener?.onNodeSelected(null, getCurrentNode(), selectedMethod)
    }

    private fun updateNode() {
        dismiss()
        listener?.onNodeSelected(node, getCurrentNode(), selectedMethod)
    }

    /**
     * Called by the adapter when a row is tapped: the tapped node becomes the new last path entry
     * and its children are fetched. Example: path [root, A] plus a tap on B gives [root, A, B].
     */
    override fun onCellClicked(node: Node) {
        addNodeToNavigationView(node)
        fetchFolders()
    }

    /**
     * With a single entry, the button offers to select the root; deeper down, it names the node
     * just added.
     */
    private fun addNodeToNavigationView(node: Node) {
        navigationList.add(node)

        actionButton.text = when {
            navigationList.size == 1 -> getString(R.string.dialog_browse_select_root)
            else -> getString(
                R.string.dialog_browse_select_current_folder,
                node.name
            )
        }

        refreshNavigationView()
    }

    /**
     * Cuts the path at the first entry equal to node, removing it and everything after it; for
     * example, [root, A, B, C] with B gives [root, A]. The button text changes only if entries
     * remain, and the breadcrumb is rebuilt either way.
     */
    internal fun removeNodeFromNavigationView(node: Node) {
        navigationList.subList(navigationList.indexOf(node), navigationList.size).clear()

        if (navigationList.isNotEmpty()) {

            actionButton.text = when {
                navigationList.size == 1 -> getString(R.string.dialog_browse_select_root)
                else -> getString(
                    R.string.dialog_browse_select_current_folder,
                    navigationList.last().name
                )
            }
        }

        refreshNavigationView()
    }

    /**
     * Rebuilds every breadcrumb view from navigationList; the first crumb shows boxName and has no
     * divider before it.
     */
    private fun refreshNavigationView() {
        currentTitleText.removeAllViews()

        navigationList.forEachIndexed { index, node ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_move_item, null)
            val textView = view.findViewById<TextView>(R.id.navigationText)
            textView.text = if (index == 0) boxName else node.name
            // Clicking a breadcrumb drops every entry after it and reloads its folders
            textView.setOnClickListener {
                // Tapping crumb i keeps entries 0..i and drops i+1 onward. Example: with 4
                // entries, tapping index 1 removes from index 2, leaving 2.
                val selected = index + 1
                // Tapping the last crumb (the current folder, or the root alone) removes nothing
                // and only reloads its folders.
                if (index < navigationList.lastIndex) {
                    removeNodeFromNavigationView(navigationList[selected])
                }
                fetchFolders()
            }
            val divider = view.findViewById<TextView>(R.id.navigationDivider)
            divider.visibility = if (index == 0) View.GONE else View.VISIBLE
            currentTitleText.addView(view)
        }
    }

    /**
     * The current folder is the last path entry; Kotlin's last() throws NoSuchElementException on
     * an empty list, so callers need the root loaded first.
     */
    private fun getCurrentNode(): Node {
        return navigationList.last()
    }

    /**
     * The path from the root at index 0 to the folder on screen; like fetchFolders and
     * removeNodeFromNavigationView, it is internal, so code in the same module can reach it.
     */
    internal var navigationList: ArrayList<Node> = arrayListOf()

    /**
     * Steps up one folder: it drops the last entry, then relists the new last one, or dismisses
     * when nothing is left. Example: [root, A] becomes [root] and root is relisted; [root] becomes
     * empty and the sheet closes, as does an inbox view, whose path is already empty.
     */
    private fun onBackPressed() {
        if (navigationList.isNotEmpty()) {
            removeNodeFromNavigationView(navigationList[navigationList.lastIndex])
        }

        if (navigationList.isNotEmpty()) {
            fetchFolders()
        } else {
            dismiss()
        }
    }
}
