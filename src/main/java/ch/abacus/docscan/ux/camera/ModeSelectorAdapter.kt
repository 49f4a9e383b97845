/*
 * Pager adapter with one page per mode label. Each page is a ModeSelectorFragment given its text,
 * its index and whether it is the selected one. Tapping a page scrolls the pager to it through one
 * shared callback. After selectedElement changes, a data-set change makes getItemPosition refresh
 * each fragment's highlight in place.
 */
package ch.abacus.docscan.ux.camera

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class ModeSelectorAdapter(fm: FragmentManager, val viewPager: ViewPager) : FragmentPagerAdapter(fm) {

    val texts = listOf("document", "photo")
    /**
     * Index into texts of the highlighted mode; it is read when fragments are created and when
     * their positions are queried again.
     */
    var selectedElement = 0

    private val clickCallback = object : ModeSelectorFragment.ClickCallback {
        override fun itemClicked(position: Int) {
            // Smooth-scrolls to the tapped page.
            viewPager.setCurrentItem(position, true)
        }
    }

    override fun getCount(): Int {
        return texts.size
    }

    override fun getItem(position: Int): ModeSelectorFragment {
        val fragment = ModeSelectorFragment()
        fragment.text = texts[position]
        fragment.index = position
        fragment.selected = position == selectedElement
        fragment.callback = clickCallback
        return fragment
    }

    /**
     * Fragments the fragment manager restores after a recreation skip getItem, so their click
     * callback is set here.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as ModeSelectorFragment
        if (fragment.callback == null) {
            fragment.callback = clickCallback
        }
        return fragment
    }

    /**
     * Rather than recreating pages, this updates each live fragment's selected flag, redraws it
     * and reports its own index as its position, so it stays where it is. Objects of any other
     * type are reported as unchanged.
     */
    override fun getItemPosition(obj: Any): Int {
        if (obj is ModeSelectorFragment) {
            val fragment = obj
            fragment.selected = fragment.index == selectedElement
            fragment.refresh()
            return fragment.index
        } else {
            return PagerAdapter.POSITION_UNCHANGED
        }
    }
}
