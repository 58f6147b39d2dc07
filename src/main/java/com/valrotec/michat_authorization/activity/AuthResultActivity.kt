/*
 * Takes an authorization result intent, hands it to Util.handleResult with this activity as the
 * callback, and closes at once. Success and failure reach the game's JavaScript layer as calls to
 * window.miChatLoginCallback, run on the GL thread.
 */
package com.valrotec.michat_authorization.activity

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.acewebgames.domino.R
import com.valrotec.michat_authorization.api.IAuthResultResp
import com.valrotec.michat_authorization.util.Util
import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge

class AuthResultActivity :  AppCompatActivity(), IAuthResultResp {
    val TAG = "AuthRespAct"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_auth_result)

        Util.handleResult(intent, this)
        // The activity finishes right after handing off the intent, so it leaves no screen behind.
        finish()
    }

    override fun onSuccess(authCode: String) {
        Log.d(TAG, "success auth")
        // escape the code so it cannot leave the JS string literal
        val escapedCode = authCode.replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r")
        // runOnGLThread queues the script on the GL thread instead of running it on the UI thread.
        AppActivity.app.runOnGLThread {
            Cocos2dxJavascriptJavaBridge.evalString("window.miChatLoginCallback(true,'$escapedCode')");
        }
    }

    override fun onFailure(code: Int, description: String) {
        Log.d(TAG, "code $code, description:$description")
        AppActivity.app.runOnGLThread {
            // Only the numeric code reaches JavaScript, and the description is only logged.
            Cocos2dxJavascriptJavaBridge.evalString("window.miChatLoginCallback(false,'$code')");
        }
    }
}
