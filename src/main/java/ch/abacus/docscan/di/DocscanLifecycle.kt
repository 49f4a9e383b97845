/*
 * Starts Koin with the application context and the database, homography and pipeline modules, and
 * stops it again.
 */
package ch.abacus.docscan.di

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

val modules = listOf(
    databaseModule,
    homographyModule,
    pipelineModule,
)

fun initializeKoin(application: Application) {
    startKoin {
        androidContext(application)
        modules(modules)
    }
}

fun shutdownKoin() {
    stopKoin()
}
