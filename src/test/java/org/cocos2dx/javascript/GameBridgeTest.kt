/*
 * Robolectric tests that call GameHelper's entry points and check the JavaScript strings collected
 * by evaluated and the intents the activity started. The referrer and location tests make the same
 * call before and after setting up the platform, so one ordered list holds both the failure and
 * the success.
 */
package org.cocos2dx.javascript

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameBridgeTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Stands in for the Play Store's referrer service, which answers with referrer.
     */
    private fun installPlayStore(referrer: String) {
        val service = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = service.packageName
            longVersionCode = 80837300
            applicationInfo = ApplicationInfo().apply { packageName = service.packageName }
        })
        // Registers the service, the intent filter the referrer client binds with, and the binder
        // returned on bind, so startConnection reaches this service.
        pm.addServiceIfNotPresent(service)
        pm.addIntentFilterForService(service, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        shadowOf(app).setComponentNameAndServiceForBindService(service, object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", referrer) }
        })
    }

    @Test
    fun installReferrerReachesGame() {
        startApp()
        // With no referrer service installed, this first query must answer with an empty referrer.
        GameHelper.queryInstallReferrer()
        installPlayStore("utm_source=ads&utm_medium=banner")
        GameHelper.queryInstallReferrer()
        // Runs the pending main-looper work, where the connection callbacks are delivered, before
        // the strings are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("window.installReferrerCallback(\"\")",
                "window.installReferrerCallback(\"utm_source=ads&utm_medium=banner\")"), evaluated())
    }

    @Test
    fun storeHostAndUrlPagesOpen() {
        val activity = startApp()
        GameHelper.openStore("market://details?id=com.acewebgames.domino")
        GameHelper.toMiChatPage("michat://profile/7")
        GameHelper.openURL("https://example.com/rules")

        // nextStartedActivity hands back the most recent intent first, so reversing restores call
        // order.
        val started = List(3) { shadowOf(activity).nextStartedActivity }.reversed()
        assertEquals(List(3) { Intent.ACTION_VIEW }, started.map { it.action })
        // openURL sets no package, so its intent's package is null.
        assertEquals(listOf("com.android.vending", "com.valrotec.im", null), started.map { it.`package` })
        assertEquals(listOf("market://details?id=com.acewebgames.domino", "michat://profile/7", "https://example.com/rules"),
                started.map { it.dataString })
    }

    @Test
    fun reviewWithoutPlayStoreEndsWithFalse() {
        startApp()
        GameHelper.review()
        // The review result arrives later, so the main looper is idled repeatedly until the first
        // callback string appears.
        waitFor {
            shadowOf(Looper.getMainLooper()).idle()
            evaluated().firstOrNull()
        }
        assertEquals(listOf("window.reviewCallback(false)"), evaluated())
    }

    @Test
    fun locationReachesGame() {
        startApp()
        GameHelper.getLocation()
        // The permission and last known location are set only after the first call, which must
        // report failure with null coordinates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.5; longitude = 2.25; time = 1 })
        GameHelper.getLocation()
        assertEquals(listOf("window.locationCallback(false,null,null)", "window.locationCallback(true,1.5,2.25)"), evaluated())
    }
}
