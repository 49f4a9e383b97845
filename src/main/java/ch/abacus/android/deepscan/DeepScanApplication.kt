package ch.abacus.android.deepscan

import androidx.multidex.MultiDexApplication
import ch.abacus.android.deepscan.di.applicationModule
import ch.abacus.android.deepscan.di.databaseModule
import ch.abacus.docscan.di.modules
import ch.abacus.docscan.di.shutdownKoin
import io.sentry.Sentry
import io.sentry.android.AndroidSentryClientFactory
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class DeepScanApplication() : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()

        // Native libraries are loaded before Koin and Sentry start, so any module or crash handler
        // that touches native code finds it already linked.
        System.loadLibrary("native")
        System.loadLibrary("opencv_java4")

        initializeKoin()

        val sentryDns = getString(R.string.sentry_dns)
        Sentry.init(sentryDns, AndroidSentryClientFactory(this))
    }

    private fun initializeKoin() {
        startKoin {
            // Koin 3.1.6 times module loading at level INFO with kotlin.time's TimeMark, a class when
            // Koin was built and an interface in the Kotlin 2 standard library here: log errors only.
            printLogger(Level.ERROR)
            androidContext(this@DeepScanApplication)

            val m = arrayListOf(
                applicationModule,
                databaseModule
            )
            // The shared modules are loaded before this app's own modules are registered inside
            // the same startKoin block.
            loadKoinModules(modules)
            modules(m)
        }
    }

    /**
     * Koin is shut down before the framework teardown, so injected components are released first.
     */
    override fun onTerminate() {
        shutdownKoin()
        super.onTerminate()
    }


}
