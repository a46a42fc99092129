package unnamed

import android.app.NotificationManager
import android.content.Context
import android.content.Intent

object NotificationUtils {
    private const val NOTIFICATION_ID = "notificationId"

    /** Cancels the notification whose id the intent carries; an intent without one dismisses nothing. */
    fun dismissNotification(intent: Intent, context: Context) {
        if (!intent.hasExtra(NOTIFICATION_ID)) return
        context.getSystemService(NotificationManager::class.java)?.cancel(intent.getIntExtra(NOTIFICATION_ID, 0))
    }
}
