/*
 * Finds out whether a host messaging app is installed and whether a user is logged in to it, and
 * passes the answer to an IAppStatusListener. It asks the host's content provider for the MIME
 * type of a status URI and reads that type as an integer code. Both setAppStatusListener overloads
 * follow the same path: log a start event, check that the host is installed, query the provider,
 * then map the reply to a status. One overload uses a fixed host package and the other takes the
 * package as a parameter. Every outcome goes through reportStatus, which notifies the listener and
 * then logs a result event.
 */
package app.auth

import android.content.Context
import android.net.Uri
import android.util.Log
import com.valrotec.michat_authorization.api.IAppInfoApi
import com.valrotec.michat_authorization.api.IAppStatusListener
import com.valrotec.michat_authorization.data_statistics.StatisticsLog
import com.valrotec.michat_authorization.util.Util
import org.json.JSONObject

/**
 * 查询客户端信息
 */
class AppInfoApiImpl : IAppInfoApi {
    override fun setAppStatusListener(context: Context, appStatusListener: IAppStatusListener) {
        val jsonObj = JSONObject()
        jsonObj.put("cpkg", context.packageName)
        jsonObj.put("pkg", "com.valrotec.im")
        StatisticsLog.sdkLog("app_status_start", jsonObj.toString())
        // When the host is missing, the status is APP_UNINSTALLED and the content provider is
        // never queried.
        if (!Util.isHostInstalled(context, "com.valrotec.im")) {
            reportStatus(appStatusListener, IAppStatusListener.APP_UNINSTALLED, context, "com.valrotec.im")
        } else {
            val uri = Uri.parse("content://" + "com.valrotec.im" + IAppInfoApi.APP_AUTHORITIES_SUFFIX + "?${IAppInfoApi.PARAM_FROM}=${IAppInfoApi.FROM_LOGIN_STATUS}")
            logDebug("app info uri: $uri")
            try {
                // The provider returns the status as a numeric string in place of a real MIME
                // type; a null or empty reply means no provider answered.
                val type = context.contentResolver.getType(uri)
                if (type != null && type.isNotEmpty()) {
                    logDebug("get type: $type")
                    // The reply "0" maps to APP_NOT_LOGOUT and "1" maps to APP_LOGIN; any other
                    // number, for example "2", maps to APP_UNKNOWN. Non-numeric text makes toInt
                    // throw, and the catch below turns that into APP_UNKNOWN.
                    when (type.toInt()) {
                        0 -> {
                            reportStatus(appStatusListener, IAppStatusListener.APP_NOT_LOGOUT, context, "com.valrotec.im")
                        }
                        1 -> {
                            reportStatus(appStatusListener, IAppStatusListener.APP_LOGIN, context, "com.valrotec.im")
                        }
                        else -> {
                            reportStatus(appStatusListener, IAppStatusListener.APP_UNKNOWN, context, "com.valrotec.im")
                        }
                    }
                } else {
                    logDebug("not found uri client")
                    reportStatus(appStatusListener, IAppStatusListener.APP_UNKNOWN, context, "com.valrotec.im")
                }
            } catch (e: Exception) {
                // A missing provider, a SecurityException or an unparsable reply all end here as
                // APP_UNKNOWN, so every path still reports a status.
                logDebug("startContentProvider error: " + e.message)
                reportStatus(appStatusListener, IAppStatusListener.APP_UNKNOWN, context, "com.valrotec.im")
            }
        }
    }

    /**
     * Follows the same flow as the fixed-package overload, but the caller chooses the host
     * package, and that package goes into both the URI authority and the logged events.
     */
    override fun setAppStatusListener(context: Context, appStatusListener: IAppStatusListener, packageName: String) {
        val jsonObj = JSONObject()
        jsonObj.put("cpkg", context.packageName)
        jsonObj.put("pkg", packageName)
        StatisticsLog.sdkLog("app_status_start", jsonObj.toString())
        if (!Util.isHostInstalled(context, packageName)) {
            reportStatus(appStatusListener, IAppStatusListener.APP_UNINSTALLED, context, packageName)
            return
        }
        val uri = Uri.parse("content://$packageName${IAppInfoApi.APP_AUTHORITIES_SUFFIX}" + "?${IAppInfoApi.PARAM_FROM}=${IAppInfoApi.FROM_LOGIN_STATUS}")
        logDebug("app info uri: $uri")
        try {
            val type = context.contentResolver.getType(uri)
            if (type != null && !type.isEmpty()) {
                logDebug("get type: $type")
                when (type.toInt()) {
                    0 -> {
                        reportStatus(appStatusListener, IAppStatusListener.APP_NOT_LOGOUT, context, packageName)
                    }
                    1 -> {
                        reportStatus(appStatusListener, IAppStatusListener.APP_LOGIN, context, packageName)
                    }
                    else -> {
                        reportStatus(appStatusListener, IAppStatusListener.APP_UNKNOWN, context, packageName)
                    }
                }
            } else {
                logDebug("not found uri client")
                reportStatus(appStatusListener, IAppStatusListener.APP_UNKNOWN, context, packageName)
            }
        } catch (e: Exception) {
            logDebug("startContentProvider error: " + e.message)
            reportStatus(appStatusListener, IAppStatusListener.APP_UNKNOWN, context, packageName)
        }
    }

    /**
     * The listener is called before the result event is logged, so an exception thrown by the
     * listener stops that event from being written.
     */
    fun reportStatus(appStatusListener: IAppStatusListener, statusCode: Int, context: Context, hostPkg: String) {
        appStatusListener.onAppStatus(statusCode)
        val jsonObj = JSONObject()
        jsonObj.put("statusCode", statusCode)
        jsonObj.put("cpkg", context.packageName)
        jsonObj.put("pkg", hostPkg)
        StatisticsLog.sdkLog("app_status_result", jsonObj.toString())
    }

    fun logDebug(msg: String) {
        if ("googleplay" == "devtest") {
            Log.d(IAppInfoApi.TAG, msg)
        }
    }
}
