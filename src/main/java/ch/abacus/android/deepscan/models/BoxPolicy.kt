package ch.abacus.android.deepscan.models

/*
"boxPolicy": {
    "canListQueue": true,
    "canAddQueue": true,
    "canPurge": true,
    "canRename": true,
    "canShare": true,
    "canAdminKeys": true,
    "canCreateBox": true,
    "canListFilesRoot": true,
    "canAddFilesRoot": true,
    "canAccessTrash": true
 }
*/
data class BoxPolicy (
    val canListQueue: Boolean?,
    val canAddQueue: Boolean?,
    val canPurge: Boolean?,
    val canRename: Boolean?,
    val canShare: Boolean?,
    val canAdminKeys: Boolean?,
    val canCreateBox: Boolean?,
    val canListFilesRoot: Boolean?,
    val canAddFilesRoot: Boolean?,
    val canAccessTrash: Boolean?,
)
