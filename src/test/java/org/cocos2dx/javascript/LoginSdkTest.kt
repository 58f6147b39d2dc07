/*
 * Robolectric tests for the login SDK as the game reaches it. They cover wake broadcasts to and
 * from host apps, starting a host's auth page, delivering login and status results to the game,
 * and writing statistics log files. Hosts are installed with installHost, and status answers come
 * from content providers registered by hostAnswers. Results are checked as the JavaScript strings
 * collected by evaluated.
 */
package org.cocos2dx.javascript

import android.content.ContentProvider
import android.content.ContentValues
import android.content.ContextWrapper
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import app.auth.ThirdPartWakeChecker
import app.auth.ThirdPartWakeTask
import app.sdk.core.session.AppContextHolder
import com.valrotec.michat_authorization.activity.AuthorizationResultActivity
import com.valrotec.michat_authorization.awake.AwakeListener
import com.valrotec.michat_authorization.awake.SDKThirdPartAwakeComponent
import com.valrotec.michat_authorization.data_statistics.StatisticsLog
import com.valrotec.michat_authorization.factory.ApiFactory
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LoginSdkTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Records each listener call as one string, so a test can compare the order and arguments of
     * all calls.
     */
    private class RecordingListener : AwakeListener {
        val calls = mutableListOf<String>()
        override fun onWakedUp(pkg: String) { calls += "onWakedUp $pkg" }
        override fun wakeUp(pkg: String, action: String?) { calls += "wakeUp $pkg $action" }
    }

    /**
     * Only getType answers, with the supplied function; query and insert return null, delete and
     * update return 0.
     */
    private class HostInfoProvider(private val answer: () -> String?) : ContentProvider() {
        override fun getType(uri: Uri): String? = answer()
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun hostAnswers(pkg: String, answer: () -> String?) {
        // Registers the provider under the authority built from pkg, so status queries for that
        // host reach answer.
        ShadowContentResolver.registerProviderInternal("$pkg.authorization.info.AppInfoComponent", HostInfoProvider(answer))
    }

    @Test
    fun wakeTaskWakesBothHostsOnceIn3Hours() {
        val listener = RecordingListener()
        // Loopers present before init are subtracted, so the single new looper on the thread named
        // awake_thread can be found and advanced.
        val earlier = ShadowLooper.getAllLoopers().toSet()
        ApiFactory.init(app, listener)
        val awakeLooper = (ShadowLooper.getAllLoopers() - earlier).single { it.thread.name == "awake_thread" }
        // Advancing that looper's clock by 60 seconds runs the wake work, which must wake both
        // hosts in this order.
        shadowOf(awakeLooper).idleFor(Duration.ofSeconds(60))

        assertEquals(listOf(
                "wakeUp com.valrotec.im com.valrotec.im.coor.thirdpart.wakeup.action",
                "wakeUp com.valrotec.im.lite com.valrotec.im.lite.coor.thirdpart.wakeup.action"), listener.calls)
        // Each broadcast targets its host package and carries this app's package as sender.
        val sent = shadowOf(app).broadcastIntents
        assertEquals(listOf("com.valrotec.im", "com.valrotec.im.lite"), sent.map { it.`package` })
        assertEquals(app.packageName, sent[0].getStringExtra(SDKThirdPartAwakeComponent.EXTRA_SENDER))

        // A second run right away must send nothing, so the call count stays at 2.
        ThirdPartWakeTask(ThirdPartWakeChecker(), app).run()
        assertEquals(2, listener.calls.size)
    }

    @Test
    fun hostWakeIntentReachesListener() {
        val listener = RecordingListener()
        ApiFactory.init(app, listener)
        // The broadcast targets this app's own package with a host as sender; once the main looper
        // idles, the receiver must pass that sender to the listener.
        app.sendBroadcast(Intent("com.acewebgames.domino.coor.thirdpart.wakeup.action")
                .setPackage(app.packageName)
                .putExtra(SDKThirdPartAwakeComponent.EXTRA_SENDER, "com.valrotec.im"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onWakedUp com.valrotec.im"), listener.calls)
    }

    @Test
    fun loginStartsHostAuthPageWithParams() {
        startApp()
        installHost("com.valrotec.im", authPage = true)
        // The appId in params must be replaced by the argument, and the SDK must add
        // clientPackageName and a 36-character uuid.
        GameHelper.miChatLogin("game1", """{"scope":"profile","appId":"mine"}""")

        val intent = shadowOf(app).nextStartedActivity
        assertEquals("com.valrotec.action.AUTH_PAGE", intent.action)
        assertEquals("com.valrotec.im", intent.`package`)
        val params = JSONObject(intent.getStringExtra("params")!!)
        assertEquals("profile", params.getString("scope"))
        assertEquals("game1", params.getString("appId"))
        assertEquals(app.packageName, params.getString("clientPackageName"))
        assertEquals(36, params.getString("uuid").length)
    }

    @Test
    fun loginFailuresReachGameWithTheirCode() {
        startApp()
        // With no host installed, login must fail with code 0.
        GameHelper.miChatLogin("game1", "{}")
        deliverAuthResult()
        installHost("com.valrotec.im.lite", authPage = false)
        // A host without an auth page gives code 1.
        GameHelper.miChatLogin("game1", "{}")
        deliverAuthResult()
        installHost("com.valrotec.im", authPage = true)
        // A context whose startActivity throws SecurityException gives code 2, even with an
        // auth-page host installed.
        val refusing = object : ContextWrapper(app) {
            override fun startActivity(intent: Intent) = throw SecurityException("refused")
        }
        ApiFactory.authApi.auth(refusing, "game1")
        deliverAuthResult()

        assertEquals(listOf("window.miChatLoginCallback(false,'0')", "window.miChatLoginCallback(false,'1')",
                "window.miChatLoginCallback(false,'2')"), evaluated())
    }

    @Test
    fun hostLoginResultReachesGame() {
        startApp()
        // A code with response 1000 succeeds with that code, response 161 fails with 161, and
        // empty extras fail with 1001.
        for (extras in listOf(Intent().putExtra("authCodeFromHost", "abc").putExtra("authResponseCodeFromHost", 1000),
                Intent().putExtra("authCodeFromHost", "").putExtra("authResponseCodeFromHost", 161), Intent())) {
            // setup runs the activity from create through resume, with extras as its intent.
            Robolectric.buildActivity(AuthorizationResultActivity::class.java, extras).setup()
            deliverAuthResult()
        }
        assertEquals(listOf("window.miChatLoginCallback(true,'abc')", "window.miChatLoginCallback(false,'161')",
                "window.miChatLoginCallback(false,'1001')"), evaluated())
    }

    @Test
    fun hostStatusReachesGameThroughBothOverloads() {
        startApp()
        // With no host installed, the status must be 0.
        GameHelper.getMiChatStatus()
        installHost("com.valrotec.im", authPage = false)
        hostAnswers("com.valrotec.im") { "0" }
        // The answer "0" from the installed host must arrive as status 1.
        GameHelper.getMiChatStatus()
        installHost("com.valrotec.im.lite", authPage = false)
        hostAnswers("com.valrotec.im.lite") { "1" }
        // This overload asks the named host: the answer "1" must arrive as 2, and a package that
        // is not installed as 0.
        GameHelper.getMiChatStatus("com.valrotec.im.lite")
        GameHelper.getMiChatStatus("com.valrotec.other")

        assertEquals(listOf(0, 1, 2, 0).map { "window.miChatStatusCallback($it)" }, evaluated())
    }

    @Test
    fun unreadableHostStatusIsUnknown() {
        startApp()
        installHost("com.valrotec.im", authPage = false)
        // An out-of-range number, non-numeric text, null and a throwing provider must each give
        // -1.
        for (answer in listOf({ "5" }, { "yes" }, { null }, { throw IllegalStateException() })) {
            hostAnswers("com.valrotec.im", answer)
            GameHelper.getMiChatStatus()
        }
        assertEquals(List(4) { "window.miChatStatusCallback(-1)" }, evaluated())
    }

    @Test
    fun statisticsEventIsWrittenToItsLogFile() {
        AppContextHolder.init(app)
        StatisticsLog.sdkLog("test_event", "{\"k\":1}", "ok")

        val dir = File(app.getExternalFilesDir(null), "MiChatSdkLog")
        // waitFor polls the log directory until a file containing the event appears.
        val file = waitFor { dir.listFiles()?.firstOrNull { "test_event" in it.readText() } }
        // The file name must be digit groups: four digits, five pairs after dashes, then three
        // digits.
        assertTrue(file.name, file.name.matches(Regex("""\d{4}(-\d\d){5}-\d{3}""")))
        val json = JSONObject(file.readText())
        // comp is filled by the SDK; action, extra and stt hold the three arguments given to
        // sdkLog.
        assertEquals("game_center", json.getString("comp"))
        assertEquals("test_event", json.getString("action"))
        assertEquals("{\"k\":1}", json.getString("extra"))
        assertEquals("ok", json.getString("stt"))
    }
}
