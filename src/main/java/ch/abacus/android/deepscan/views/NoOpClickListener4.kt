/*
 * A click listener that ignores every click it receives.
 */
package ch.abacus.android.deepscan.views

import android.view.View

internal object NoOpClickListener4 : View.OnClickListener {
    override fun onClick(v: View?) {}
}
