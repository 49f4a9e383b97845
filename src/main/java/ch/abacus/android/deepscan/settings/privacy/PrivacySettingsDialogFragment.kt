/*
 * Shows a full-screen dialog where the user picks one of three data-sharing levels with radio
 * buttons, preselected from the stored choice. On confirm, the chosen option goes both to the
 * injected manager's currentOption and, as the enum name, to the shared preferences file, so the
 * two hold the same value afterwards.
 */
package ch.abacus.android.deepscan.settings.privacy

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment

import ch.abacus.android.deepscan.R

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PrivacySettingsDialogFragment : AppCompatDialogFragment(), KoinComponent {

    /**
     * Each level pairs its radio button id with its label id, so both the radio and its label lead
     * to the same constant.
     */
    enum class Option(val radioId: Int, val textId: Int) {
        COMPLETE(R.id.compDataRadio, R.id.compDataText),
        BASIC(R.id.basicDataRadio, R.id.basicDataText),
        NONE(R.id.noDataRadio, R.id.noDataText);

        companion object {
            // Finds the option whose radio button has the given id
            fun valueOf(id: Int): Option? {
                // Linear scan over the constants; an id that matches no radio, such as -1 when
                // nothing is checked, yields null.
                values().forEach { if (it.radioId == id) return it }
                return null
            }
        }
    }

    private lateinit var radioButtons: RadioGroup

    /**
     * Null until onAttach runs; the safe calls below skip reading and writing while it is null.
     */
    private var prefs: SharedPreferences? = null
    private val privacySettingsManager: PrivacySettingsManager by inject()

    private lateinit var agreeText: TextView
    private lateinit var confirmButton: Button

    companion object {
        fun newInstance() = PrivacySettingsDialogFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Opens the same preferences file that the manager reads in its init, so both see one
        // stored value.
        prefs = context.getSharedPreferences(PrivacySettingsManager.PREF_PRIVACY_NAME, Context.MODE_PRIVATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Done in onStart because the dialog window exists by then; stretches it to fill the
            // screen.
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_privacy_settings, viewGroup, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refViews(view)
        initButtons(view)
    }

    private fun refViews(view: View) {
        radioButtons = view.findViewById(R.id.radioButtons)
        agreeText = view.findViewById(R.id.agreeText)
        confirmButton = view.findViewById(R.id.confirmButton)
    }

    private fun initButtons(view: View) {
        agreeText.movementMethod = LinkMovementMethod.getInstance()
        // Falls back to the name BASIC when nothing has been stored yet.
        val id = prefs?.getString(PrivacySettingsManager.PREF_PRIVACY_KEY, PrivacySettingsManager.PREF_PRIVACY_DEFAULT_VALUE)
        // This Option.valueOf takes a String, so it is the enum's built-in name lookup, not the
        // radio-id lookup above; a name matching no constant throws IllegalArgumentException. For
        // example, a stored "NONE" gives Option.NONE and checks noDataRadio.
        privacySettingsManager.currentOption = id?.let { Option.valueOf(id) }
        privacySettingsManager.currentOption?.apply { radioButtons.check(radioId) }
        confirmButton.setOnClickListener {
            // With no radio checked the id is -1 and the option is null, so nothing is saved, yet
            // the dialog still closes.
            Option.valueOf(radioButtons.checkedRadioButtonId)?.apply { setOption(this) }
            dismiss()
        }

        Option.values().forEach {
            // Tapping a label checks its matching radio, e.g. basicDataText checks basicDataRadio.
            view.findViewById<TextView>(it.textId).setOnClickListener { _ -> radioButtons.check(it.radioId) }
        }
    }

    private fun setOption(option: Option) {
        privacySettingsManager.currentOption = option
        // toString on these constants yields the name, which the String valueOf turns back into
        // the option on the next read; apply writes in the background.
        prefs?.edit()?.putString(PrivacySettingsManager.PREF_PRIVACY_KEY, option.toString())?.apply()
    }
}
