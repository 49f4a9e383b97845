/*
 * The dialog reads its preselection from the fragment arguments and fills a single-choice list
 * with country names in the device language. On a tap it passes the matching code to the listener
 * found at attach time, then closes. The listener is held only between onAttach and onDetach, so a
 * tap outside that span reaches nobody.
 */
package ch.abacus.docscan.ux.countrySelect

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import ch.abacus.docscan.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Locale

/**
 * Bottom sheet that asks for the country of a receipt when recognition found none. The choice, an
 * ISO 3166 code such as "CH", goes to the hosting context, which must implement Listener.
 */
class CountrySelectBottomDialog : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "CountrySelectBottomDialog"
        /**
         * Key for the preselection in the fragment arguments, which Android keeps when it
         * recreates the fragment.
         */
        private const val ARG_PRESELECT = "ARG_PRESELECT"

        // The preselected country (e.g. from the capture location) is checked when the list shows.
        fun newInstance(preselect: String?): CountrySelectBottomDialog {
            val dialog = CountrySelectBottomDialog()
            val bundle = Bundle()
            // A null preselection is stored as is and later matches no row.
            bundle.putString(ARG_PRESELECT, preselect)
            dialog.arguments = bundle
            return dialog
        }
    }

    interface Listener {
        fun countryDialogDismissed(country: String)
    }

    private var listener: Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_country_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Country codes ordered by their name in the device language
        val codes = Locale.getISOCountries().sortedBy { Locale("", it).displayCountry }
        val list = view.findViewById<ListView>(R.id.list_country)
        list.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_list_item_single_choice,
            codes.map { Locale("", it).displayCountry }
        )
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        // The argument is uppercased in a fixed locale, so "ch" finds "CH". A null or unknown code
        // gives -1, and nothing is checked.
        val preselected = codes.indexOf(arguments?.getString(ARG_PRESELECT)?.uppercase(Locale.US))
        if (preselected >= 0) {
            list.setItemChecked(preselected, true)
            // Scrolls the checked country into view.
            list.setSelection(preselected)
        }
        // codes and the adapter's names share one order, so position picks the code of the tapped
        // name.
        list.setOnItemClickListener { _, _, position, _ ->
            listener?.countryDialogDismissed(codes[position])
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener; attaching to any other context throws.
        if (context is Listener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement CountrySelectBottomDialog.Listener")
        }
    }

    override fun onDetach() {
        // Cleared so the dialog keeps no reference to its host after detaching.
        listener = null
        super.onDetach()
    }
}
