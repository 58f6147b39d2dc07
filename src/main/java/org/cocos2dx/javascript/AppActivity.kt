/*
 * Game activity that, on create, publishes itself as app, initialises the SDK factory and readies
 * the voice recorder at VOICE_SAMPLE_RATE. The bridge code reaches the recorder through app.
 */
package org.cocos2dx.javascript

import android.os.Bundle
import app.recorder.OpusRecorder
import com.valrotec.michat_authorization.factory.ApiFactory
import org.cocos2dx.lib.Cocos2dxActivity

class AppActivity : Cocos2dxActivity() {
    val opusRecorder = OpusRecorder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        app = this
        ApiFactory.init(this)
        opusRecorder.init(VOICE_SAMPLE_RATE, this)
    }

    companion object {
        /**
         * Voice messages are recorded and played at this rate.
         */
        const val VOICE_SAMPLE_RATE = 16000

        /**
         * Reading it before onCreate sets it throws UninitializedPropertyAccessException.
         */
        lateinit var app: AppActivity
    }
}
