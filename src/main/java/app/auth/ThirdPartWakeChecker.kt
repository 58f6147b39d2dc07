/*
 * Tells whether the stored time of the last third-party wake is less than three hours old.
 */
package app.auth

import android.content.Context
import android.preference.PreferenceManager

class ThirdPartWakeChecker {
    /**
     * 是否在3小时内唤醒过
     */
    fun wokeRecently(context: Context): Boolean {
        val lastWakeTime = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("awake_last_wake_thirdpart_date", 0)
        // 10800000 ms is three hours. With no stored time the default is 0, so the gap is huge and
        // the result is false.
        return (System.currentTimeMillis() - lastWakeTime) < 10800000L
    }
}
