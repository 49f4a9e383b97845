package ch.abacus.android.deepscan.models

/*
{
    "name": "string"
}
 */
data class BoxUpdate (
    val name: String?
)
