/*
 * A Runnable that wakes the full and lite host apps through SDKThirdPartAwakeComponent at most
 * once per three-hour window. ThirdPartWakeChecker reads the shared timestamp key, and this task
 * writes it.
 */
package app.auth

import android.content.Context
import android.preference.PreferenceManager
import com.valrotec.michat_authorization.awake.SDKThirdPartAwakeComponent
import com.valrotec.michat_authorization.awake.model.ActionInfo

class ThirdPartWakeTask(
        private val timeChecker: ThirdPartWakeChecker,
        private val context: Context
) : Runnable {

    override fun run() {
        if (timeChecker.wokeRecently(context)) {
            SDKThirdPartAwakeComponent.log("Last wake up apps time less than 10800s")
            return
        } else {
            // Each ActionInfo pairs a wake-up action with the host package it targets.
            val actionList = listOf(
                    ActionInfo("com.valrotec.im.coor.thirdpart.wakeup.action", "com.valrotec.im"),
                    ActionInfo("com.valrotec.im.lite.coor.thirdpart.wakeup.action", "com.valrotec.im.lite")
            )
            // The time is saved before any wake attempt, so a failed wake still starts a new
            // three-hour window. The key must match the one ThirdPartWakeChecker reads.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("awake_last_wake_thirdpart_date", System.currentTimeMillis())
                    .apply()
            actionList.forEach { SDKThirdPartAwakeComponent.awake(context, it) }
        }
    }
}
