/*
 * Starts authorization by opening the host app's authorization page. It tries the full app first
 * and then the lite app. If the request cannot proceed, it reports an AuthResult through
 * AuthResultCallback: code 0 when no host is installed, 1 when neither host declares the auth
 * page, and 2 when both launches fail. Each step logs a statistics event, and one random uuid ties
 * together the start, success and failure events of a request. Each launch runs inside
 * Util.invokeCatchException with ExceptionLogger, and anything other than a true result moves the
 * flow on to the next option.
 */
package app.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.util.Log
import app.sdk.core.session.AppContextHolder
import app.sdk.core.session.AppContextHolder.AuthResultCallback
import app.sdk.core.session.AppContextHolder.NoOpErrorHandler
import com.valrotec.michat_authorization.api.IAuthorizationApi
import com.valrotec.michat_authorization.bean.AuthResult
import com.valrotec.michat_authorization.data_statistics.StatisticsLog
import com.valrotec.michat_authorization.util.Util
import org.json.JSONObject
import java.util.UUID

/**
 * 授权API实现类
 */
class AuthorizationApiImpl : IAuthorizationApi {
    override fun auth(context: Context, appId: String, params: Map<String, String>?) {
        val isFullVersionInstalled = isPackageInstalled(context, "com.valrotec.im")
        val isLiteVersionInstalled = isPackageInstalled(context, "com.valrotec.im.lite")
        // AppContextHolder is initialised before any AuthResultCallback is built on the failure
        // paths below.
        AppContextHolder.init(context)
        // The same uuid goes into every statistics event for this call and into the params sent to
        // the host.
        val uuid = UUID.randomUUID().toString()
        JSONObject().apply {
            put("uuid", uuid)
            put("game_id", appId)
            StatisticsLog.sdkLog("request_sdk_login_start", toString())
        }
        // Code 0 is reported only when neither package is installed; one installed variant is
        // enough to continue.
        if (!isFullVersionInstalled && !isLiteVersionInstalled) {
            AuthResult(0, "HostApp not installed").also {
                Util.invokeCatchException(AuthResultCallback(it), NoOpErrorHandler)
                Log.e("authSdk", "HostApp not installed")
                JSONObject().apply {
                    put("game_id", appId)
                    put("failed_reason", "HostApp not installed")
                    put("uuid", uuid)
                    StatisticsLog.sdkLog("request_sdk_login_fail", toString())
                }
            }
            return
        }
        // Being installed is not enough: the host must also resolve the AUTH_PAGE action with the
        // default category. Code 1 is reported when neither variant resolves it.
        val isFullVersionAuth = isAuthActivityAvailable(context, "com.valrotec.im")
        val isLiteVersionAuth = isAuthActivityAvailable(context, "com.valrotec.im.lite")
        if (!isFullVersionAuth && !isLiteVersionAuth) {
            AuthResult(1, "HostApp not support authorization").also {
                Util.invokeCatchException(AuthResultCallback(it), NoOpErrorHandler)
                Log.e("authSdk", "HostApp not support authorization")
                JSONObject().apply {
                    put("game_id", appId)
                    put("failed_reason", "HostApp not support authorization")
                    put("uuid", uuid)
                    StatisticsLog.sdkLog("request_sdk_login_fail", toString())
                }
            }
            return
        }
        // The full app is tried even when only the lite app resolved the action; in that case
        // startActivity fails and the flow falls through to the lite attempt.
        val fullSuccess = Util.invokeCatchException({
            val intent = Intent("com.valrotec.action.AUTH_PAGE").apply {
                this.setPackage("com.valrotec.im")
                addCategory(Intent.CATEGORY_DEFAULT)
                // A Context that is not an Activity has no task to start into, so the new activity
                // needs FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            // Caller params are copied first, so appId, uuid and clientPackageName replace any
            // caller keys with the same name. For example, params {"appId":"x"} with appId "42"
            // sends "42".
            val paramsJson = JSONObject().apply {
                params?.forEach { (key, value) -> put(key, value) }
                put("appId", appId)
                put("uuid", uuid)
                put("clientPackageName", context.packageName)
            }
            intent.putExtra("params", paramsJson.toString())
            context.startActivity(intent)
            true
        }, ExceptionLogger)
        // The comparison is with true, so both false (from ExceptionLogger) and null count as
        // failure.
        if (fullSuccess == true) {
            JSONObject().apply {
                put("game_id", appId)
                put("auth_app", "full")
                put("uuid", uuid)
                StatisticsLog.sdkLog("request_sdk_login_succ", toString())
            }
            return
        }
        // This intent differs from the full-version attempt only in its target package.
        val liteSuccess = Util.invokeCatchException({
            val intent = Intent("com.valrotec.action.AUTH_PAGE").apply {
                this.setPackage("com.valrotec.im.lite")
                addCategory(Intent.CATEGORY_DEFAULT)
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            val paramsJson = JSONObject().apply {
                params?.forEach { (key, value) -> put(key, value) }
                put("appId", appId)
                put("uuid", uuid)
                put("clientPackageName", context.packageName)
            }
            intent.putExtra("params", paramsJson.toString())
            context.startActivity(intent)
            true
        }, ExceptionLogger)
        if (liteSuccess == true) {
            JSONObject().apply {
                put("game_id", appId)
                put("uuid", uuid)
                put("auth_app", "lite")
                StatisticsLog.sdkLog("request_sdk_login_succ", toString())
            }
            return
        }
        // This point is reached only when neither launch returned true.
        AuthResult(2, "Failed to open authorization entrance").also {
            Util.invokeCatchException(AuthResultCallback(it), NoOpErrorHandler)
            Log.e("authSdk", "Failed to open authorization entrance")
            JSONObject().apply {
                put("game_id", appId)
                put("failed_reason", "Failed to open authorization entrance")
                put("uuid", uuid)
                StatisticsLog.sdkLog("request_sdk_login_fail", toString())
            }
        }
    }

    /**
     * 检查 packageName 能否打开授权页面
     */
    fun isAuthActivityAvailable(context: Context, packageName: String): Boolean {
        // resolveActivity with MATCH_DEFAULT_ONLY gives null when no activity for the AUTH_PAGE
        // action has the default category; a null packageManager also gives null, and so false.
        return Util.invokeCatchException({
            val packageManager = context.packageManager
            var resolveInfo: ResolveInfo? = null
            if (packageManager != null) {
                val intent = Intent("com.valrotec.action.AUTH_PAGE").apply {
                    this.setPackage(packageName)
                    addCategory(Intent.CATEGORY_DEFAULT)
                    if (context !is Activity) {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
                resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            }
            resolveInfo
        }) != null
    }

    /**
     * 检查 `packageName` 是否已安装
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        // Only a non-null PackageInfo counts as installed; the GET_ACTIVITIES flag is passed, but
        // only the presence of the package is used.
        return Util.invokeCatchException({
            val packageManager = context.packageManager
            var packageInfo: PackageInfo? = null
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            }
            packageInfo
        }) != null
    }
}
