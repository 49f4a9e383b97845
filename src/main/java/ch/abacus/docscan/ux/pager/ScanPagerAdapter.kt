/*
 * Feeds ViewPager2 one ScanPageFragment per page in the activity view model's page list, building
 * each fragment from its position and page id. The whole pager is refreshed whenever that list's
 * live data emits, and a null value counts as no pages.
 */
package ch.abacus.docscan.ux.pager

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.ux.main.ScanActivity

class ScanPagerAdapter(val activity: ScanActivity) :
    FragmentStateAdapter(activity) {

    val scanPages
        get() = activity.viewModel.scanPageLiveData.value ?: listOf()

    init {
        activity.viewModel.scanPageLiveData.observe(activity, Observer {
            notifyDataSetChanged()
        })
    }

    override fun getItemCount(): Int = scanPages.size

    override fun createFragment(position: Int): Fragment =
        ScanPageFragment.newInstance(position, scanPages[position].id)
}
