/*
 * Shows DeepboxAccount rows in a RecyclerView, highlights the row whose id matches the selected
 * id, and forwards row taps and delete taps to a Callback. The adapter reads from deepboxAccounts.
 * That list starts as the constructor list and is replaced wholesale by updateList, which then
 * toggles the empty view and rebinds every row.
 */
package ch.abacus.android.deepscan.account.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.database.models.DeepboxAccount
import ch.abacus.android.deepscan.databinding.RowAccountsListBinding
import ch.abacus.android.deepscan.utils.themeColor
import ch.abacus.android.deepscan.views.BouncyRecyclerViewHolder
import org.koin.core.component.KoinComponent

class AccountsListAdapter(
    private val activity: Activity,
    private val emptyView: TextView?,
    private val selectedDeepBoxAccountId: Long,
    internal val listener: Callback? = null,
    private val items: List<DeepboxAccount>//Mutable
) : RecyclerView.Adapter<BouncyRecyclerViewHolder>(), KoinComponent {

    /**
     * The constructor list must be an ArrayList at runtime, otherwise this cast throws
     * ClassCastException when the adapter is built.
     */
    var deepboxAccounts = items as ArrayList<DeepboxAccount>

    /**
     * Only updateList calls this, so the empty view keeps its layout visibility until the first
     * update.
     */
    private fun handleEmptyView() {
        if (deepboxAccounts.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    /**
     * This method is called to update the existing list, in case there were changes
     * to the data set like add or delete
     */
    fun updateList(newItems: List<DeepboxAccount>?) {
        // Copies into a fresh ArrayList so later changes to the caller's list do not reach the
        // adapter; a null argument yields an empty list.
        deepboxAccounts = if (newItems != null) {
            ArrayList(newItems)
        } else {
            ArrayList()
        }

        handleEmptyView()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BouncyRecyclerViewHolder {
        val binding =
            RowAccountsListBinding.inflate(LayoutInflater.from(activity), parent, false)
        return DeepBoxAccountRow(binding)
    }

    override fun onBindViewHolder(
        holder: BouncyRecyclerViewHolder,
        position: Int
    ) {
        val deepboxAccount = deepboxAccounts[position]
        // The cast holds because onCreateViewHolder always builds a DeepBoxAccountRow from a
        // RowAccountsListBinding.
        val binding = holder.binding as RowAccountsListBinding

        with(binding) {
            this.txtName.text = deepboxAccount.deepboxName
            this.txtSummary.text = deepboxAccount.boxName

            root.context?.apply {
                // Both branches set a color because holders are recycled; without the transparent
                // branch a reused row could keep an old highlight.
                if (deepboxAccount.id == selectedDeepBoxAccountId) {
                    binding.root.setBackgroundColor(this.themeColor(R.attr.colorOnBackground))
                } else {
                    binding.root.setBackgroundColor(
                        ContextCompat.getColor(
                            this,
                            android.R.color.transparent
                        )
                    )
                }
            }

            this.btnDelete.setOnClickListener {
                listener?.onItemDelete(deepboxAccount)
                // Returns the swiped row to its resting position after the delete has been
                // reported.
                this.slider.reset()
            }

            this.slider.setOnClickListener {
                listener?.onItemClicked(deepboxAccount)
            }
        }
    }

    override fun getItemCount() = deepboxAccounts.size

    inner class DeepBoxAccountRow(binding: RowAccountsListBinding) : BouncyRecyclerViewHolder(binding)

    interface Callback {
        fun onItemClicked(deepboxAccount: DeepboxAccount)
        fun onItemDelete(deepboxAccount: DeepboxAccount)
    }
}
