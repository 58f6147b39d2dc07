/*
 * Wraps an optional AwakeListener so that each wake event is logged with the caller and target
 * packages before it is forwarded; the events are logged even when the listener is null.
 */
package app.auth

import android.content.Context
import com.valrotec.michat_authorization.awake.AwakeListener
import com.valrotec.michat_authorization.data_statistics.StatisticsLog
import org.json.JSONObject

class AwakeListenerWrapper(
        private val context: Context,
        private val listener: AwakeListener?
) : AwakeListener {

    override fun onWakedUp(pkg: String) {
        //唤醒回调统计日志
        val jsonObj = JSONObject()
        jsonObj.put("cpkg", context.packageName)
        jsonObj.put("pkg", pkg)
        StatisticsLog.sdkLog("sdk_be_awake", jsonObj.toString())
        listener?.onWakedUp(pkg)
    }

    /**
     * Outgoing wake requests are logged as "sdk_awake", and wakes received by this app are logged
     * as "sdk_be_awake" above.
     */
    override fun wakeUp(pkg: String, action: String?) {
        //sdk开始唤醒时，调用者设置的唤醒回调统计日志
        val jsonObj = JSONObject()
        jsonObj.put("cpkg", context.packageName)
        jsonObj.put("pkg", pkg)
        StatisticsLog.sdkLog("sdk_awake", jsonObj.toString())
        listener?.wakeUp(pkg, action)
    }

}
