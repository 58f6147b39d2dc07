package app.sdk.core.session

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valrotec.michat_authorization.activity.AuthResultActivity
import com.valrotec.michat_authorization.bean.AuthResult

/**
 * Holds the application context for the SDK and hands auth results to AuthResultActivity.
 */
object AppContextHolder {
    /**
     * Null until init runs.
     */
    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * Starts AuthResultActivity with the result under the keys that Util.handleResult reads; without
     * a context nothing is posted.
     */
    fun postResult(result: AuthResult) {
        val appContext = context ?: return
        val bundle = Bundle()
        bundle.putParcelable("authResult", result)
        val intent = Intent(appContext, AuthResultActivity::class.java)
        intent.putExtra("authResultBundle", bundle)
        // The held context is the application, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        appContext.startActivity(intent)
    }

    class AuthResultCallback(private val result: AuthResult) : () -> Unit {
        override fun invoke() {
            postResult(result)
        }
    }

    object NoOpErrorHandler : (Exception) -> Unit {
        override fun invoke(exception: Exception) {
        }
    }
}
