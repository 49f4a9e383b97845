package ch.abacus.android.deepscan.models

/*{
    "success": true,
    "documentType": "IDENTIFICATION",
    "errorMessage": null
}*/
data class AnalyzeResult (
    val success: Boolean?,
    val documentType: String?,
    val errorMessage: String?,
)
