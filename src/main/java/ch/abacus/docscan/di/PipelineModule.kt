/*
 * Koin builds a fresh Pipeline for every injection and calls startup on it before the injecting
 * class receives it.
 */
package ch.abacus.docscan.di

import ch.abacus.docscan.pipeline.Pipeline
import org.koin.dsl.module

/**
 * Each screen gets its own pipeline, already running: the scan screen pauses its pipeline while
 * it is in the background (updateContext(null)), so the adjust screen must not share it.
 */
val pipelineModule = module {
    factory { Pipeline().apply { startup() } }
}
