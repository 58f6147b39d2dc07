// Stand-in for the Cocos2d-x engine's JavaScript bridge, which is not rebuilt here: evalString logs
// the script that the engine would evaluate, under the tag "Cocos2dxJsBridge".
package org.cocos2dx.lib

import android.util.Log

object Cocos2dxJavascriptJavaBridge {
    @JvmStatic
    fun evalString(value: String) {
        Log.i("Cocos2dxJsBridge", value)
    }
}
