/*
 * Writes the content of each LogRequest to its own file in a MiChatSdkLog folder under the app's
 * external files directory. Each file is named by the time of writing, down to the millisecond.
 */
package app.logging

import app.sdk.core.logging.format.TimeFormatter
import app.sdk.core.session.AppContextHolder
import auth.sdk.internal.logging.LogRequest
import java.io.File
import java.util.Locale

class LogWriter {

    /**
     * The directory is worked out again on each access and created if it is missing. It is null
     * when AppContextHolder has no context or there is no external files directory.
     */
    val logDir: File?
        get() {
            var logDir: File? = null
            val appContext = AppContextHolder.context
            val path = appContext?.getExternalFilesDir(null)?.getAbsolutePath()
            if (path != null) {
                logDir = File(path + File.separator + "MiChatSdkLog")
                if (!logDir.exists()) {
                    logDir.mkdirs()
                }
            }
            return logDir
        }

    fun writeLog(logObj: LogRequest) {
        val logDir = logDir
        if (logDir != null) {
            // With the default pattern, the name is the date and time down to milliseconds. If
            // dateFormat is set to null, raw epoch milliseconds are used. Two writes in the same
            // millisecond go to the same file, and writeText replaces its content.
            val curDate = dateFormat?.format(System.currentTimeMillis()) ?: System.currentTimeMillis().toString()
            val f = File(logDir, curDate)
            f.writeText(logObj.content)
        }
    }

    companion object {
        val instance = LogWriter()
        var dateFormat: TimeFormatter? = TimeFormatter.create("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
    }
}
