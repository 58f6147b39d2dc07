package com.valrotec.michat_authorization.api

import android.content.Context
import androidx.annotation.Keep
import org.json.JSONException

@Keep
interface IAppInfoApi {

    companion object {

        const val TAG = "AppInfoApi"

        /**
         * Suffix only; the full authority must be built by appending it to a prefix.
         */
        const val APP_AUTHORITIES_SUFFIX = ".authorization.info.AppInfoComponent"

        const val PARAM_FROM = "from"

        /**
         * The only documented value for from.
         */
        const val FROM_LOGIN_STATUS = "login"
    }

    /**
     * 监听 App 状态
     * 每次 App Status 更新会回调此方法
     *
     * @param callback
     */
    @Throws(JSONException::class)
    fun setAppStatusListener(context: Context, callback: IAppStatusListener)


    /**
     * 带监听源的方法。每次 App Status 更新会回调此方法
     *
     * from 取值范围：
     *  IAppInfoApi.FROM_LOGIN_STATUS
     *
     * @param context
     * @param callback
     * @param from
     */
    @Throws(JSONException::class)
    fun setAppStatusListener(context: Context, callback: IAppStatusListener, from: String)
}
