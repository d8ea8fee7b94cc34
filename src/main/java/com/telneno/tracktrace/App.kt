/*
 * Sets up app-wide services once when the process starts: crash reporting, the preferences store,
 * the default font and push notifications. When the user opens a pushed notification, the handler
 * parses its extra data as JSON into a OneSignalModel and searches the saved tracking list for
 * that tracking number. It then opens the detail screen for the matching entry, or the main screen
 * if nothing matches. Pref.initial runs in onCreate before the push SDK starts, so the saved list
 * can be read when a notification is opened.
 */
package com.telneno.tracktrace

import android.content.Intent
import android.support.multidex.MultiDexApplication

import com.crashlytics.android.Crashlytics
import com.telneno.tracktrace.model.OneSignalModel
import com.telneno.tracktrace.ui.activity.DetailActivity
import com.telneno.tracktrace.ui.activity.MainActivity
import com.telneno.tracktrace.util.Logg
import com.telneno.tracktrace.util.Pref
import com.telneno.tracktrace.util.ValidateUtils
import com.google.gson.Gson
import com.onesignal.OSNotificationAction
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

import io.fabric.sdk.android.Fabric

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class App : MultiDexApplication() {

    /**
     * Set in onCreate and used as the Context for the intents the notification handler builds, so
     * it must be assigned before any notification is opened.
     */
    private var instance: App? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        Fabric.with(this, Crashlytics())
        // Initialized before the push SDK starts, because the open handler reads the saved
        // tracking list through Pref.get.
        Pref.initial(instance!!)
        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
            .setDefaultFontPath("Fonts/thin.ttf")
            .setFontAttrId(R.attr.fontPath)
            .build())

        // Debug-level OneSignal logging, warnings shown visually.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.WARN)

        // OneSignal Initialization
        OneSignal.startInit(this)
            .setNotificationOpenedHandler(ExampleNotificationOpenedHandler())
            .autoPromptLocation(true)
            .init()

    }

    /**
     * This fires when a notification is opened by tapping on it.
     */
    private inner class ExampleNotificationOpenedHandler : OneSignal.NotificationOpenedHandler {
        /**
         * Routing example: a payload with tracking_number "AB12" matches a saved track "ab12" at
         * index 2, so DetailActivity receives code "AB12" and position 2. No match, or no extra
         * data at all, opens MainActivity instead.
         */
        override fun notificationOpened(result: OSNotificationOpenResult) {
            val actionType = result.action.type
            val data = result.notification.payload.additionalData
            val launchURL = result.notification.payload.launchURL

            // This is parsed only when data is non-null, so in the null case the fallback only
            // reaches the log line.
            val data_custom = data?.toString() ?: ""
            Logg.d("OneSignalExample:= $data_custom")

            if (data != null) {
                // The payload is read as JSON whose tracking_number field is compared against the
                // saved tracks below.
                val model = Gson().fromJson(data_custom, OneSignalModel::class.java)

                // Stays 0 unless a match is found, and it is passed on only when isHaveTracking is
                // true.
                var position: Int? = 0
                var isHaveTracking = false
                // Look up the notified tracking number among the saved ones, ignoring case
                for (i in 0 until ValidateUtils.sizeOf(Pref.get.listTracking())) {
                    // Both sides are lower-cased, so a number typed in a different case still
                    // matches; the loop stops at the first matching index.
                    if(model.tracking_number.toLowerCase() == Pref.get.listTracking().get(i).track.toString().toLowerCase()){
                        position = i
                        isHaveTracking = true
                        break
                    }
                }

                if(isHaveTracking){
                    val intent = Intent(instance, DetailActivity::class.java)
                    intent.putExtra("code", model.tracking_number )
                    intent.putExtra("position", position )
                    // NEW_TASK is needed because startActivity is called from the application
                    // rather than an activity; REORDER_TO_FRONT brings an existing instance of the
                    // activity forward instead of stacking another.
                    intent.flags =  Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } else {
                    val intent = Intent(instance, MainActivity::class.java)
                    intent.flags =  Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            } else {
                val intent = Intent(instance, MainActivity::class.java)
                intent.flags =  Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

            // Logs only; pressing an action button opens the same screen as tapping the
            // notification body.
            if (actionType == OSNotificationAction.ActionType.ActionTaken)
                Logg.i("OneSignalExample := Button pressed with id: " + result.action.actionID)
        }
    }
}
