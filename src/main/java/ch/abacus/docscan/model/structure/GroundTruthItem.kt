package ch.abacus.docscan.model.structure

/**
 * Class to wrap groundtruth
 */
data class GroundTruthItem(var groundTruth: GroundTruth,
                           var isMember: Boolean = false)
