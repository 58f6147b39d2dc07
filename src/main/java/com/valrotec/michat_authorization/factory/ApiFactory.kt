package com.valrotec.michat_authorization.factory

import app.sdk.core.session.AppContextHolder

import android.content.Context
import android.os.Handler
import android.os.HandlerThread

import app.auth.AppInfoApiImpl
import app.auth.AuthorizationApiImpl
import app.auth.AwakeListenerWrapper
import app.auth.ThirdPartWakeChecker
import app.auth.ThirdPartWakeTask

import com.valrotec.michat_authorization.api.IAppInfoApi
import com.valrotec.michat_authorization.api.IAuthorizationApi
import com.valrotec.michat_authorization.awake.AwakeListener
import com.valrotec.michat_authorization.awake.SDKThirdPartAwakeComponent
import com.valrotec.michat_authorization.data_statistics.StatisticsLog

import org.json.JSONException
import org.json.JSONObject

object ApiFactory {

    /**
     * Each access builds a new instance; nothing is cached.
     */
    @JvmStatic
    val appInfoApi: IAppInfoApi
        get() = AppInfoApiImpl()

    @JvmStatic
    val authApi: IAuthorizationApi
        get() = AuthorizationApiImpl()

    /**
     * Throws JSONException only if building the init payload fails.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun init(context: Context,  listener: AwakeListener? = null) {
        val jsonObject = JSONObject()
        jsonObject.put("cpkg", context.packageName)
        jsonObject.put("ver_name", "1.0.2")
        jsonObject.put("ver_code", 20220310)
        // Stored before the first event is logged, since LogWriter finds its folder through it, and
        // before the wake task is scheduled, which runs after this call returns.
        AppContextHolder.init(context)
        StatisticsLog.sdkLog("sdk_awake_init", jsonObject.toString())
        val thirdPartWakeChecker = ThirdPartWakeChecker()
        val handlerThread = HandlerThread("awake_thread")
        handlerThread.start()
        // Runs once on its own background thread, 60,000 ms after init, off the caller's thread.
        Handler(handlerThread.looper).postDelayed(
                ThirdPartWakeTask(thirdPartWakeChecker, context),
                60 * 1000
        )
        // Queued after the task with the same delay, so the thread quits once the task has run.
        Handler(handlerThread.looper).postDelayed({ handlerThread.quitSafely() }, 60 * 1000)
        SDKThirdPartAwakeComponent.awakeListener = AwakeListenerWrapper(context, listener)
    }

}
