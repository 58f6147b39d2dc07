/*
 * Logs the exception message under the authSdk tag and returns false, so callers treat the step as
 * failed.
 */
package app.auth

import android.util.Log

object ExceptionLogger : (Exception) -> Boolean {
    override fun invoke(exception: Exception): Boolean {
        Log.e("authSdk", "errorMessage = ${exception.message}")
        return false
    }
}
