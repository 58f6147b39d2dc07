/*
 * Starts an authorization of the given type, with optional string parameters.
 */
package com.valrotec.michat_authorization.api

import android.content.Context

interface IAuthorizationApi {
    fun auth(context: Context, type: String, map:Map<String, String>?=null)
}
