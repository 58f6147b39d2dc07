/*
 * Passes each status code it receives to the game's status callback, run as JavaScript on the GL
 * thread.
 */
package org.cocos2dx.javascript

import com.valrotec.michat_authorization.api.IAppStatusListener
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge

/**
 * Hands the host app's status to the game.
 */
internal object AppStatusCallback : IAppStatusListener {
    override fun onAppStatus(status: Int) {
        AppActivity.app.runOnGLThread {
            Cocos2dxJavascriptJavaBridge.evalString("window.miChatStatusCallback($status)")
        }
    }
}
