/*
 * Excludes every ScanNGram value, and any field with one of the four names in any class, from both
 * writing and reading with Gson.
 */
package ch.abacus.docscan.serialization

import ch.abacus.docscan.model.structure.ScanNGram
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class ScanPageExclusionStrategy: ExclusionStrategy {
    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        return clazz == ScanNGram::class.java
    }

    override fun shouldSkipField(f: FieldAttributes): Boolean {
        return f.name == "sizeProbability" || f.name == "lineSpatialRelationships" || f.name == "imageData" || f.name == "angle_offset"
    }
}
