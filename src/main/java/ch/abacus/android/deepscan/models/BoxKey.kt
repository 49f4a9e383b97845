package ch.abacus.android.deepscan.models

/*
{
    "keyId": "82d0aebd-eea1-4e26-99c9-8102bf5d9bb6",
    "deepBoxNodeId": "67312a0e-aa6e-403a-8ec8-7e366de41367",
    "boxNodeId": "53409cb2-78a6-4788-b79a-99bce8d837c4",
    "boxKey": "<box-key>",
    "validUntil": "2022-08-01T00:00:00Z",
    "created": {...},
    "description": "string"
}
 */
data class BoxKey (
    val keyId: String?,
    val deepBoxNodeId: String?,
    val boxNodeId: String?,
    val boxKey: String?,
    val validUntil: String?,
    val created: TimeUserContext?,
    val description: String?,
)
