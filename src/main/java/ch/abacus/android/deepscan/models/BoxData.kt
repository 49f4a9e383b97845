package ch.abacus.android.deepscan.models

/*
{
    "boxes": [...],
    "pagination": {
        "next": "/boxes/b03513621-ce6c-485e-8976-fcf0da2dd37e",
        "prev": null
    },
    "size": 2
}
 */
data class BoxData (
    val boxes: ArrayList<Box>?,
    val pagination: Pagination?,
    val size: Int
)
