package ch.abacus.android.deepscan.models

/*
{
    "deepBoxNodeId": "b7446eb1-7eee-4b45-b840-215403f00309",
    "name": "DeepScan test Inbox Box",
    "boxPolicy": {...},
    "companyId": "987c0370-fb33-47f0-86f5-b75b9b50b3dc",
    "unitId": "304ad7aa-2700-4866-8e0f-f5c65719cf03"
}
*/
data class Box (
    val deepBoxNodeId: String?,
    val boxNodeId: String?,
    val name: String?,
    val boxPolicy: BoxPolicy?,
    val companyId: String?,
    val unitId: String?,
)
