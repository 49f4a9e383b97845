/*
 * Enumerates labels for how one item sits relative to another, such as Same, None, Above, LeftOf
 * or TabRightOf.
 */
package ch.abacus.docscan.model.structure

enum class SpatialRelationship {
    Same,
    None,
    Above,
    Below,
    LeftOf,
    RightOf,
    PrevJustBoth,
    NextJustBoth,
    PrevJustRight,
    NextJustRight,
    PrevJustLeft,
    NextJustLeft,
    Next,
    PrevJustCenter,
    NextJustCenter,
    Prev,
    TabLeftOf,
    TabRightOf
}
