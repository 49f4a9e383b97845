/*
 * Koin builds the extractor lazily on first injection, from the Android context given at Koin
 * startup, and runs setup before handing it out.
 */
package ch.abacus.docscan.di

import ch.abacus.docscan.homography.HomographyExtractor
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * One extractor for the whole app; setup loads the model, without which its native handle
 * stays unset.
 */
val homographyModule = module {
    single { HomographyExtractor(androidContext()).apply { setup() } }
}
