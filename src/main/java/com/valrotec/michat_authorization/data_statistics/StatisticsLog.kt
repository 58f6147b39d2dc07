/*
 * Turns a component, an action and optional fields into an encoded event and submits it to a
 * background thread pool. sdkLog is the entry point that fixes the component to game_center.
 */
package com.valrotec.michat_authorization.data_statistics

import auth.sdk.internal.logging.LogEncoder
import auth.sdk.internal.logging.LogRequest
import auth.sdk.internal.logging.LogTask

import android.util.Log

import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object StatisticsLog {
    /**
     * Created on first use and shared by every log call; a cached pool reuses idle threads and
     * adds new ones as needed.
     */
    private val threadPoolExecutor: ExecutorService by lazy {
        Executors.newCachedThreadPool()
    }

    @JvmStatic
    fun log(component: String, action: String, extra: String?, stt: String?) {
        val map = HashMap<String, String>()
        map["comp"] = component
        map["action"] = action
        // A null stt or extra is left out of the map rather than stored under its key.
        stt?.let {
            map["stt"] = it
        }
        extra?.let {
            map["extra"] = it
        }
        val content = LogEncoder.encode(map)
        // If encoding yields null, the event is dropped and no task is submitted.
        content?.let {
            val logRequest = LogRequest(5000, it)
            threadPoolExecutor.submit(LogTask(logRequest))
        }
    }

    @JvmStatic
    fun sdkLog(action:String, extra:String? = null, result: String? = null){
        if("googleplay" == "devtest"){
            Log.i("onEvent", "component:game_center action:$action result:$result extra:$extra")
        }
        // The result argument is sent as the stt field.
        log("game_center", action, extra, result)
    }

}
