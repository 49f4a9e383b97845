/*
 * Colours Material Chip views from tag models. The foreground colour string tints the text, the
 * close icon and the chip icon. The background comes either from the tag's background string or
 * from its selected colour code. Colour strings go through Color.parseColor, while
 * colorCodeSelected is used as an already packed ARGB int. setTagIndicatorColor only tints the
 * chip icon, falling back through three sources.
 */
package ch.abacus.android.deepscan.utils

import android.content.res.ColorStateList
import android.graphics.Color

import androidx.core.content.ContextCompat

import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.models.DeepBoxTag
import ch.abacus.android.deepscan.models.Tag

import com.google.android.material.chip.Chip

object TagUtils {

    /**
     * Applies the tag's own foreground and background colours to the chip; a null colour, or an
     * empty background colour, leaves that part of the chip unchanged. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    fun selectSystemTag(tagView: Chip, tag: DeepBoxTag) {
        tag.colorFg?.let {
            tagView.setTextColor(Color.parseColor(tag.colorFg!!))
            tagView.closeIconTint = ColorStateList.valueOf(Color.parseColor(tag.colorFg!!))
            tagView.chipIconTint = ColorStateList.valueOf(Color.parseColor(tag.colorFg!!))
        }
        tag.colorBg?.takeIf { it.isNotEmpty() }?.let {
            tagView.chipBackgroundColor = ColorStateList.valueOf(Color.parseColor(tag.colorBg!!))
        }

    }

    /**
     * Same steps as the DeepBoxTag overload above, applied to a Tag; both types expose colorFg and
     * colorBg as nullable strings.
     */
    fun selectSystemTag(tagView: Chip, tag: Tag) {
        tag.colorFg?.let {
            tagView.setTextColor(Color.parseColor(tag.colorFg!!))
            tagView.closeIconTint = ColorStateList.valueOf(Color.parseColor(tag.colorFg!!))
            tagView.chipIconTint = ColorStateList.valueOf(Color.parseColor(tag.colorFg!!))
        }
        tag.colorBg?.takeIf { it.isNotEmpty() }?.let {
            tagView.chipBackgroundColor = ColorStateList.valueOf(Color.parseColor(tag.colorBg!!))
        }

    }

    /**
     * Unlike selectSystemTag, the background always comes from colorCodeSelected, an int passed to
     * ColorStateList without parsing, so it replaces the chip background even when colorBg is set.
     */
    fun selectTag(tagView: Chip, tag: DeepBoxTag) {
        tag.colorFg?.let {
            tagView.setTextColor(Color.parseColor(tag.colorFg!!))
            tagView.closeIconTint = ColorStateList.valueOf(Color.parseColor(tag.colorFg!!))
            tagView.chipIconTint = ColorStateList.valueOf(Color.parseColor(tag.colorFg!!))
        }
        //Color Selected
        tagView.chipBackgroundColor = ColorStateList.valueOf(tag.colorCodeSelected)
    }

    /**
     * Set tag color indicator
     */
    fun setTagIndicatorColor(tag: DeepBoxTag, tagView: Chip) {
        // Picks the icon tint by priority: a non-empty colorBg wins, then a non-zero
        // colorCodeSelected, then the app's tag_indicator colour resource; a tag with colorBg null
        // and colorCodeSelected 0 therefore gets the resource colour.
        if (!tag.colorBg.isNullOrEmpty()) {
            tagView.chipIconTint = ColorStateList.valueOf(Color.parseColor(tag.colorBg!!))
        } else if (tag.colorCodeSelected != 0) {
            tagView.chipIconTint = ColorStateList.valueOf(tag.colorCodeSelected)
        } else {
            val color = ContextCompat.getColor(tagView.context, R.color.tag_indicator)
            tagView.chipIconTint = ColorStateList.valueOf(color)
        }
    }


}
