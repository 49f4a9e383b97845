package ch.abacus.android.deepscan.utils

import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ch.abacus.android.deepscan.R

/**
 * Helpers for posting the system notification shown when a download finishes.
 */
object DeepBoxNotificationUtils {

    fun createDownloadCompleteNotification(context: Context?) {

        // Without a context nothing is posted and no error is raised.
        if (context == null) return

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // The id "default" must match the channel id given to the builder below. Creating a
            // channel that already exists does not change its importance, so that setting only
            // takes effect the first time.
            val channel = NotificationChannel("default", "Some Channel", importance).apply {
                description = "Default channel"
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                context.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }


        // Create intent that takes us to the downloads section when Notification is clicked
        val intent = Intent().apply {
            // Tapping the notification opens the system downloads screen, not a specific file.
            action = DownloadManager.ACTION_VIEW_DOWNLOADS
        }
        val pendingIntent: PendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)


        // Create Notification
        val builder = NotificationCompat.Builder(context, "default")
            .setSmallIcon(R.drawable.ic_check)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            .setContentTitle(context.getString(R.string.deepbox_notification_download_title))
            .setContentText(context.getString(R.string.deepbox_notification_download_message))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // The fixed id 141 means each new call replaces the earlier notification instead of adding
        // another one.
        with(NotificationManagerCompat.from(context)) {
            // notificationId is a unique int for each notification that you must define
            notify(141, builder.build())
        }
    }
}
