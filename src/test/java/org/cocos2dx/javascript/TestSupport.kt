package org.cocos2dx.javascript

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.valrotec.michat_authorization.activity.AuthResultActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Polls for up to 10 s until block gives a value.
 */
fun <T> waitFor(block: () -> T?): T {
    repeat(200) {
        block()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}

/**
 * The scripts that the engine stand-in was given to evaluate.
 */
fun evaluated(): List<String> = ShadowLog.getLogsForTag("Cocos2dxJsBridge").map { it.msg }

fun startApp(): AppActivity = Robolectric.buildActivity(AppActivity::class.java).setup().get()

/**
 * Installs a host app in Robolectric's package manager, with or without its auth page.
 */
fun installHost(pkg: String, authPage: Boolean) {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    pm.installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg }
    })
    if (authPage) {
        val page = ComponentName(pkg, "$pkg.AuthActivity")
        pm.addActivityIfNotPresent(page)
        pm.addIntentFilterForActivity(page, IntentFilter("com.valrotec.action.AUTH_PAGE").apply {
            addCategory(Intent.CATEGORY_DEFAULT)
        })
    }
}

/**
 * Launches the AuthResultActivity that AppContextHolder.postResult asked for, as Android would.
 */
fun deliverAuthResult() {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    check(intent?.component?.className == AuthResultActivity::class.java.name) { "no result posted: $intent" }
    Robolectric.buildActivity(AuthResultActivity::class.java, intent).setup()
}
