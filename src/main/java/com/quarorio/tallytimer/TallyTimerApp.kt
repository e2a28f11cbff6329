/*
 * Sets up the app process: it starts Koin with appModule, initializes UserPreferences with the
 * application, then registers the notification channel whose id and name come from NotifyWorker.
 * As a Configuration.Provider it also hands WorkManager a default configuration.
 */
package com.quarorio.tallytimer

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.work.Configuration
import com.quarorio.tallytimer.common.utility.NotifyWorker
import com.quarorio.tallytimer.common.utility.UserPreferences
import com.quarorio.tallytimer.domain.di.appModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class TallyTimerApp : Application(), Configuration.Provider {

    /**
     * Returned to WorkManager through Configuration.Provider; nothing custom, such as a worker
     * factory, is set on the builder.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Koin starts first, so code that resolves appModule later in the process gets this
        // application as its Android context.
        startKoin {
            androidContext(this@TallyTimerApp)
            modules(appModule)
        }
        UserPreferences.init(this)
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions nothing is registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // Channel sound is the raw resource named beep in this app's package.
        val soundUri = Uri.parse("android.resource://$packageName/raw/beep")
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val channel = NotificationChannel(
            NotifyWorker.CHANNEL_ID,
            NotifyWorker.CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH
        ).apply { setSound(soundUri, audioAttributes) }
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Calling this again with an existing channel id does not reset its sound or importance,
        // so edits to those only reach fresh installs.
        manager.createNotificationChannel(channel)
    }
}
