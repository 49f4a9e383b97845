/*
 * Wraps Android logging so that output is only written when the injected privacy settings manager
 * reports the complete option, checked again on every call. The level-named public methods forward
 * to one of three private writeLog overloads, keyed by a short type string and chosen by whether a
 * message, a throwable or both are passed. The println methods run the same check themselves. The
 * manager is resolved lazily through Koin on first use, so Koin must be started before anything is
 * logged.
 */
package ch.abacus.android.deepscan.utils

import android.util.Log

import ch.abacus.android.deepscan.settings.privacy.PrivacySettingsManager

import org.koin.core.component.KoinComponent
import org.koin.java.KoinJavaComponent

class AbaLog : KoinComponent {

    companion object {
        /**
         * Lazy Koin lookup shared by all logging calls; the first log call fails if no
         * PrivacySettingsManager is registered.
         */
        private val privacySettingsManager: PrivacySettingsManager by KoinJavaComponent.inject(PrivacySettingsManager::class.java)

        fun println(msg: String) {
            // Writes to standard output rather than logcat, under the same privacy condition.
            if (privacySettingsManager.isCurrentOptionComplete()) {
                System.out.println(msg)
            }
        }

        fun println(priority: Int, tag: String, msg: String) {
            if (privacySettingsManager.isCurrentOptionComplete()) {
                // Passes the priority straight to Log.println, so the caller chooses the level.
                Log.println(priority, tag, msg)
            }
        }

        fun d(tag: String?, msg: String) {
            writeLog("d", tag, msg)
        }

        fun d(tag: String?, msg: String?, thr: Throwable?) {
            writeLog("d", tag, msg, thr)
        }

        fun e(tag: String?, msg: String) {
            writeLog("e", tag, msg)
        }

        fun e(tag: String?, msg: String?, thr: Throwable?) {
            writeLog("e", tag, msg, thr)
        }

        fun i(tag: String?, msg: String) {
            writeLog("i", tag, msg)
        }

        fun i(tag: String?, msg: String?, thr: Throwable?) {
            writeLog("i", tag, msg, thr)
        }

        fun v(tag: String?, msg: String) {
            writeLog("v", tag, msg)
        }

        fun v(tag: String?, msg: String?, thr: Throwable?) {
            writeLog("v", tag, msg, thr)
        }

        fun w(tag: String?, msg: String) {
            writeLog("w", tag, msg)
        }

        fun w(tag: String?, thr: Throwable?) {
            writeLog("w", tag, thr)
        }

        fun w(tag: String?, msg: String?, thr: Throwable?) {
            writeLog("w", tag, msg, thr)
        }

        fun wtf(tag: String?, msg: String?) {
            writeLog("wtf", tag, msg)
        }

        fun wtf(tag: String?, thr: Throwable) {
            writeLog("wtf", tag, thr)
        }

        fun wtf(tag: String?, msg: String?, thr: Throwable?) {
            writeLog("wtf", tag, msg, thr)
        }

        // Output only happens when the privacy settings allow complete logging
        private fun writeLog(type: String, tag: String?, msg: String?) {
            if (privacySettingsManager.isCurrentOptionComplete()) {
                // For d, e, i, v and w a null message produces no output, while wtf is passed the
                // message unchanged; an unrecognised type string writes nothing.
                when (type) {
                    "d" -> if (msg != null) Log.d(tag, msg)
                    "e" -> if (msg != null) Log.e(tag, msg)
                    "i" -> if (msg != null) Log.i(tag, msg)
                    "v" -> if (msg != null) Log.v(tag, msg)
                    "w" -> if (msg != null) Log.w(tag, msg)
                    "wtf" -> Log.wtf(tag, msg)
                }
            }
        }

        private fun writeLog(type: String, tag: String?, thr: Throwable?) {
            if (privacySettingsManager.isCurrentOptionComplete()) {
                // Only w and wtf are handled here. A wtf call with a null throwable is skipped,
                // but w forwards a null throwable unchanged.
                when (type) {
                    "w" -> Log.w(tag, thr)
                    "wtf" -> if (thr != null) Log.wtf(tag, thr)
                }
            }
        }

        private fun writeLog(type: String, tag: String?, msg: String?, thr: Throwable?) {
            if (privacySettingsManager.isCurrentOptionComplete()) {
                // All six types forward both message and throwable unchanged, nulls included; any
                // other type string is ignored.
                when (type) {
                    "d" -> Log.d(tag, msg, thr)
                    "e" -> Log.e(tag, msg, thr)
                    "i" -> Log.i(tag, msg, thr)
                    "v" -> Log.v(tag, msg, thr)
                    "w" -> Log.w(tag, msg, thr)
                    "wtf" -> Log.wtf(tag, msg, thr)
                }
            }
        }
    }
}
