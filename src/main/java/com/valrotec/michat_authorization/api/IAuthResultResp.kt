/*
 * Callback pair for an authorization outcome: either a code or error details.
 */
package com.valrotec.michat_authorization.api

interface IAuthResultResp {
    fun onSuccess(authCode: String)
    fun onFailure(code: Int, description: String)
}
