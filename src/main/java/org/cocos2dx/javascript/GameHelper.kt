/*
 * Every entry point reads the activity from AppActivity.app, so none may run before
 * AppActivity.onCreate. The work goes to the top-level helpers and to ApiFactory's APIs. Strings
 * sent back are wrapped with JSONObject.quote, so they form valid JavaScript string literals.
 */
package org.cocos2dx.javascript

import android.location.Location
import com.valrotec.michat_authorization.factory.ApiFactory
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.json.JSONObject

/**
 * The static methods that the game's JavaScript calls through the engine's bridge; results go back
 * to it as window callbacks on the GL thread.
 */
object GameHelper {
    /**
     * params is a JSON object of strings, handed to the host app with the request.
     */
    @JvmStatic
    fun miChatLogin(appId: String, params: String) {
        val json = JSONObject(params)
        // Each value is read with getString, and params that are not a JSON object throw
        // JSONException before auth is called.
        ApiFactory.authApi.auth(AppActivity.app, appId, json.keys().asSequence().associateWith { json.getString(it) })
    }

    @JvmStatic
    fun getMiChatStatus() {
        ApiFactory.appInfoApi.setAppStatusListener(AppActivity.app, AppStatusCallback)
    }

    @JvmStatic
    fun getMiChatStatus(packageName: String) {
        ApiFactory.appInfoApi.setAppStatusListener(AppActivity.app, AppStatusCallback, packageName)
    }

    @JvmStatic
    fun startRecordVoice(id: String) {
        val app = AppActivity.app
        // The callback writes the recorded bytes to the voice file for id, replacing any older
        // file, and only then tells the game.
        app.opusRecorder.startRecording { voice ->
            getVoiceFile(id, app).writeBytes(voice)
            app.runOnGLThread {
                Cocos2dxJavascriptJavaBridge.evalString("window.recordVoiceCallback(${JSONObject.quote(id)})")
            }
        }
    }

    @JvmStatic
    fun stopRecordVoice() {
        AppActivity.app.opusRecorder.stopRecording()
    }

    @JvmStatic
    fun playVoice(url: String) {
        val app = AppActivity.app
        // onDone runs on playVoice's worker thread after playback ends or fails, so the callback
        // is posted to the GL thread.
        playVoice(url, app.opusRecorder, app) {
            app.runOnGLThread {
                Cocos2dxJavascriptJavaBridge.evalString("window.playVoiceCallback(${JSONObject.quote(url)})")
            }
        }
    }

    @JvmStatic
    fun stopPlayingVoice() {
        stopPlayingVoice(AppActivity.app.opusRecorder)
    }

    /**
     * ids are separated by commas.
     */
    @JvmStatic
    fun deleteVoice(ids: String) {
        // e.g. "a,b" deletes files a and b; spaces are not trimmed, so "a, b" looks for " b".
        deleteVoice(ids.split(",").toTypedArray(), AppActivity.app)
    }

    @JvmStatic
    fun queryInstallReferrer() {
        val app = AppActivity.app
        queryInstallReferrer(app) { referrer ->
            app.runOnGLThread {
                // An empty referrer arrives as the literal "".
                Cocos2dxJavascriptJavaBridge.evalString("window.installReferrerCallback(${JSONObject.quote(referrer)})")
            }
        }
    }

    @JvmStatic
    fun openStore(url: String) {
        openStore(AppActivity.app, url)
    }

    @JvmStatic
    fun toMiChatPage(url: String) {
        toMiChatPage(AppActivity.app, url)
    }

    @JvmStatic
    fun openURL(url: String) {
        openURL(AppActivity.app, url)
    }

    @JvmStatic
    fun review() {
        review(AppActivity.app)
    }

    @JvmStatic
    fun reviewCallback(success: Boolean) {
        AppActivity.app.runOnGLThread {
            Cocos2dxJavascriptJavaBridge.evalString("window.reviewCallback($success)")
        }
    }

    @JvmStatic
    fun getLocation() {
        getLocation(AppActivity.app)
    }

    @JvmStatic
    fun locationCallback(location: Location?, success: Boolean) {
        AppActivity.app.runOnGLThread {
            // A null location prints null for both coordinates, e.g.
            // locationCallback(false,null,null).
            Cocos2dxJavascriptJavaBridge.evalString("window.locationCallback($success,${location?.latitude},${location?.longitude})")
        }
    }
}
