/*
 * Launches the app under Robolectric and checks the startup wiring: the activity and application
 * are published to their holders, the awake listener is registered, an sdk_awake_init event tagged
 * with comp game_center reaches the SDK log directory, and the Opus recorder can decode.
 */
package org.cocos2dx.javascript

import app.sdk.core.session.AppContextHolder
import com.valrotec.michat_authorization.awake.SDKThirdPartAwakeComponent
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launchSetsAppInitsSdkAndReadiesRecorder() {
        val activity = startApp()

        assertSame(activity, AppActivity.app)
        assertSame(activity.application, AppContextHolder.context)
        assertNotNull(SDKThirdPartAwakeComponent.awakeListener)
        val logDir = File(activity.getExternalFilesDir(null), "MiChatSdkLog")
        // Polls until some file in the log directory contains sdk_awake_init, then returns that
        // file's text for the JSON check.
        val event = waitFor { logDir.listFiles()?.map { it.readText() }?.firstOrNull { "sdk_awake_init" in it } }
        assertEquals("game_center", JSONObject(event).getString("comp"))
        // Ready means the decoder is set up: a lost packet decodes to one frame of stereo PCM.
        assertEquals(320 * 2 * 2, activity.opusRecorder.decode(ByteArray(0)).size)
    }
}
