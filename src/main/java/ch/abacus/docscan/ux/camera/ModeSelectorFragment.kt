/*
 * Shows one tappable, upper-cased label in a mode selector and reports taps to `callback` with
 * this fragment's `index`. The label is white when `selected` is false and the primary color when
 * it is true. `index`, `text` and `selected` go into the saved-state bundle, so the system can
 * recreate the fragment with them, but `callback` is not saved. After changing `selected`, the
 * caller must call `refresh()`, because nothing else recolors the label.
 */
package ch.abacus.docscan.ux.camera

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import ch.abacus.docscan.R

class ModeSelectorFragment() : Fragment() {
    /**
     * -1 means no position has been assigned yet; the value goes to `itemClicked` unchanged.
     */
    var index: Int = -1
    var textView: TextView? = null
    var text: String? = null
    var selected: Boolean = false

    init {
        Log.d("element", "Constructed $this")
        index = -1
    }

    interface ClickCallback {
        fun itemClicked(position: Int)
    }

    /**
     * Not stored in the bundle, so after the system recreates the fragment this is null and taps
     * do nothing until it is assigned again.
     */
    var callback: ClickCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // Each stored value defaults to the current field, so a missing key leaves that field
            // as it was.
            index = it.getInt("index", index)
            text = it.getString("text") ?: text
            selected = it.getBoolean("selected", selected)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("index", index)
        outState.putString("text", text)
        outState.putBoolean("selected", selected)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_mode_selector, container, false)
        textView = view.findViewById<View>(R.id.texto) as TextView
        // Only the displayed text is upper-cased; `text` keeps the caller's casing.
        textView?.text = text?.toUpperCase()
        textView?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                callback?.itemClicked(index)
            }
        })
        // This runs after `textView` is set; calling `refresh()` before `onCreateView` does
        // nothing, because `textView` is null then.
        refresh()
        return view
    }

    fun refresh() {
        Log.d("element", "refresh $this")
        Log.d("element", "refresh $selected ${textView?.text}")
        if (selected) {
            // When the fragment has no context, for example while detached, the color stays as it
            // was.
            context?.let { textView?.setTextColor(ContextCompat.getColor(it, R.color.deepbox_primary)) }
        }
        else {
            textView?.setTextColor(Color.WHITE)
        }
    }

}
