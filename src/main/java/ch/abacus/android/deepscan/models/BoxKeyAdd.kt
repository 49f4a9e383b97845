package ch.abacus.android.deepscan.models

/*
{
    "validUntil": "2022-08-01T00:00:00Z",
    "description": "string"
}
 */
data class BoxKeyAdd (
    val validUntil: String?,
    val description: String?
)
