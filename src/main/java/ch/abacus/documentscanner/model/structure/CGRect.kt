package ch.abacus.documentscanner.model.structure

class CGRect {
    var origin: CGPoint
    var size: CGSize

    constructor(origin: CGPoint, size: CGSize) {
        this.origin = origin
        this.size = size
    }

    /**
     * Both getters build a fresh CGRect per access, so mutating origin or size on one never
     * affects later reads.
     */
    companion object {
        /** The rectangle’s origin is `CGPoint.zero` and its size is `CGSize.zero`.  */
        val zero: CGRect
            get() = CGRect(CGPoint.getZero(), CGSize.getZero())

        /**
         * Uses CGSize.getNil() instead of getZero(), so nil differs from zero only in its size.
         */
        val nil: CGRect
            get() = CGRect(CGPoint.getZero(), CGSize.getNil())
    }

    // top-left corner
    private val tl: CGPoint
        get() = origin

    // bottom-right corner
    private val br: CGPoint
        get() = CGPoint(tl.x + size.width, tl.y + size.height)
}
