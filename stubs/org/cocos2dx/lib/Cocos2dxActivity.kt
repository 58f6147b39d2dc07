// Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: it has no GL view, and
// runOnGLThread runs the task at once on the calling thread.
package org.cocos2dx.lib

import android.app.Activity

open class Cocos2dxActivity : Activity() {
    fun runOnGLThread(runnable: Runnable) {
        runnable.run()
    }
}
