package com.valrotec.michat_authorization.api

import androidx.annotation.Keep

@Keep
interface IAppStatusListener {

    /**
     * Status values passed to onAppStatus; -1 means the status could not be determined.
     */
    companion object {

        // 状态未知
        const val APP_UNKNOWN = -1

        // App 未安装
        const val APP_UNINSTALLED = 0

        // 未开启登录状态
        const val APP_NOT_LOGOUT = 1

        // 开启登录状态
        const val APP_LOGIN = 2
    }

    /**
     * 每次 APP Status 变化回调
     *
     * @param status 当前 APP Status
     */
    fun onAppStatus(status: Int)
}
