/*
 * Reads the host's auth code and response code from the launching intent, posts one AuthResult to
 * AppContextHolder, and finishes immediately.
 */
package com.valrotec.michat_authorization.activity

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.sdk.core.session.AppContextHolder
import com.valrotec.michat_authorization.bean.AuthResult

/**
 *
 * 1001 : login error。
 * 1000 : 登录成功
 *
 */
class AuthorizationResultActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val code = this.intent?.getStringExtra("authCodeFromHost")
        val responseCode = this.intent?.getIntExtra("authResponseCodeFromHost",1001)
        Log.e("authSdk", "AuthorizationResultActivity responseCode = $responseCode")
        // A null or empty code means failure, using the host's response code or 1001 if none is
        // given. Any non-empty code gives 1000 with the code attached.
        when (code.isNullOrEmpty()) {
            true -> AppContextHolder.postResult(AuthResult(responseCode ?: 1001, "FAILED"))
            false -> AppContextHolder.postResult(AuthResult(1000, "SUCCESS", code))
        }
        finish()
    }

}
