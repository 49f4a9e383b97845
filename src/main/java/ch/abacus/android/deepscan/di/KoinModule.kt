/*
 * Declares the Koin dependency graph: app services, repositories and view models in one module,
 * and the database with its DAOs in another. Each get() resolves a constructor argument by type
 * from the loaded definitions. A single is shared for the container's lifetime, a factory is
 * rebuilt on every request, and a viewModel is scoped to its owner's view model lifecycle.
 */
package ch.abacus.android.deepscan.di

import android.app.Activity
import ch.abacus.android.deepscan.DeepBoxRepository
import ch.abacus.android.deepscan.DeepScanApplication
import ch.abacus.android.deepscan.account.DeepBoxAccountManager
import ch.abacus.android.deepscan.database.DeepBoxDatabase
import ch.abacus.android.deepscan.docscanner.DocScanner
import ch.abacus.android.deepscan.settings.DeepBoxContentViewModel
import ch.abacus.android.deepscan.settings.SettingsRepository
import ch.abacus.android.deepscan.settings.privacy.PrivacySettingsManager
import ch.abacus.android.deepscan.utils.AbaNetworkHelper
import ch.abacus.android.deepscan.utils.DeepBoxDocTypeHandler
import ch.abacus.android.deepscan.utils.DeepBoxFileManager
import ch.abacus.android.deepscan.utils.DeepBoxNetworkStatus
import ch.abacus.android.deepscan.utils.Prefs
import ch.abacus.android.deepscan.viewmodels.DeepBoxAccountViewModel
import ch.abacus.android.deepscan.viewmodels.DeepBoxInfoViewModel
import ch.abacus.android.deepscan.viewmodels.DeepBoxTagViewModel
import ch.abacus.android.deepscan.viewmodels.DeepBoxViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val applicationModule = module {
    single { AbaNetworkHelper(get()) }
    // Callers must pass the Activity as a parameter (parametersOf), and each request builds a new
    // scanner for that Activity.
    factory { (activity: Activity) -> DocScanner(activity) }
    single { PrivacySettingsManager(get()) }
    single { Prefs(get()) }
    single { DeepBoxNetworkStatus(get()) }
    single { DeepBoxDocTypeHandler() }
    single { DeepBoxAccountManager(get()) }
    single { DeepBoxFileManager(get()) }
    // A new repository is built per injection, though the arguments it resolves by type may be
    // shared singles.
    factory { DeepBoxRepository(get(), get(), get(), get()) }
    factory { SettingsRepository(get()) }
    // The cast requires the application class to be DeepScanApplication and throws a
    // ClassCastException otherwise.
    viewModel { DeepBoxViewModel(get(), get(), androidApplication() as DeepScanApplication) }
    viewModel { DeepBoxInfoViewModel(get()) }
    viewModel { DeepBoxAccountViewModel(get()) }
    viewModel { DeepBoxTagViewModel(get()) }
    viewModel { DeepBoxContentViewModel(get()) }
}

val databaseModule = module {
    // Definitions resolve lazily, so this can come before the database definition, and every DAO
    // comes from the same database instance.
    single { get<DeepBoxDatabase>().deepBoxFileDao() }
    single { DeepBoxDatabase.getDatabase(androidApplication()) }
    single { get<DeepBoxDatabase>().deepBoxAccountDao() }
    single { get<DeepBoxDatabase>().deepBoxTagDao() }
}
