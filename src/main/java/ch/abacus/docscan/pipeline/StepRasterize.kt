/*
 * Declares a pipeline step with no body, so all of its behaviour comes from BasePipelineStep.
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import ch.abacus.docscan.model.structure.ScanPage
import org.koin.core.component.KoinComponent

class StepRasterize(scanPage: ScanPage, context: Context, sessionGuid: String) :
    BasePipelineStep(scanPage, context, sessionGuid), KoinComponent
