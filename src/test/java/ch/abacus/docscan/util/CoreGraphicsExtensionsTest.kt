package ch.abacus.docscan.util

import ch.abacus.docscan.model.structure.SpatialRelationship
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import ch.abacus.documentscanner.model.structure.CGSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** How two word boxes of an invoice relate when its sparse lines are built. */
class CoreGraphicsExtensionsTest {

    @Test
    fun wordsStackedWithANormalGapAreAboveAndBelow() {
        val upper = CGRect(CGPoint(20f, 20f), CGSize(100f, 20f))
        // a gap of 3 under a 20 high word
        val lower = CGRect(CGPoint(20f, 43f), CGSize(100f, 20f))
        assertEquals(SpatialRelationship.Above, upper.sparseWordRelation(lower))
        assertEquals(SpatialRelationship.Below, lower.sparseWordRelation(upper))
        // half the height apart or more: unrelated
        assertNull(upper.sparseWordRelation(CGRect(CGPoint(20f, 50f), CGSize(100f, 20f))))
    }
}
