package ch.abacus.android.deepscan.models

////////////////////////////////////
// Analyze

/*{
    "status": "uploaded"
}*/
data class AnalyzeResponse (
    val status: String?
)
