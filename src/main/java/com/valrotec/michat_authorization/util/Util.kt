/*
 * Holds helpers that check whether a host app is installed and that turn an auth result carried in
 * an Intent into callbacks on IAuthResultResp. invokeCatchException is the shared guard:
 * isHostInstalled relies on it to turn a lookup failure into null.
 */
package com.valrotec.michat_authorization.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.valrotec.michat_authorization.api.IAuthResultResp
import com.valrotec.michat_authorization.bean.AuthResult

object Util {

    /**
     * Returns logic's value, or on any Exception the handler's value, or null when no handler is
     * given; Errors are not caught.
     */
    @JvmStatic
    fun <T> invokeCatchException(logic: () -> T, onException: ((java.lang.Exception) -> T)? = null): T? {
        return try {
            logic()
        } catch (e: java.lang.Exception) {
            onException?.invoke(e)
        }
    }

    fun isHostInstalled(context: Context, hostPackageName: String): Boolean {
        // getPackageInfo throws when the package is absent; with no handler the wrapper returns
        // null, which reads as not installed.
        val packageInfo = invokeCatchException({
            context.packageManager?.getPackageInfo(hostPackageName, PackageManager.GET_ACTIVITIES)
        })
        return packageInfo != null
    }

    @JvmStatic
    fun handleResult(intent: Intent, resp: IAuthResultResp) {
        val authResultBundle = intent.getBundleExtra("authResultBundle")
        val authResult: AuthResult? = authResultBundle?.getParcelable("authResult")
        // A missing bundle, a missing result or an unknown code all end in onFailure(1001,
        // "failed"), and only 1000 calls onSuccess, with the result's auth code. For example, code
        // 161 gives onFailure(161, "user canceled").
        when (authResult?.code) {
            null -> resp.onFailure(1001, "failed")
            1000 -> {
                resp.onSuccess(authResult!!.authCode!!)
            }
            161 -> {
                resp.onFailure(161, "user canceled")
            }
            0 -> {
                resp.onFailure(0, "host not installed")
            }
            1 -> {
                resp.onFailure(1, "not support authorization")
            }
            2 -> {
                resp.onFailure(2, "open auth entrance failed")
            }
            160 -> {
                resp.onFailure(160, "request failed")
            }
            162 -> {
                resp.onFailure(162, "auth function disabled")
            }
            else -> resp.onFailure(1001, "failed")
        }
    }
}
