package ch.abacus.android.deepscan.views

import ch.abacus.android.deepscan.settings.NodePopup

/**
 * The node menu of a browser row is settings/NodePopup (policy-gated actions, file share subtitle,
 * trash mode); the menu's click listeners know it under this name.
 */
typealias InfoBottomSheetDialog = NodePopup
