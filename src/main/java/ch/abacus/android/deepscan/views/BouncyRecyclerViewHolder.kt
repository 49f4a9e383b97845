package ch.abacus.android.deepscan.views

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * A view holder that keeps its binding, so adapters cast it to the binding of their layout.
 */
open class BouncyRecyclerViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)
