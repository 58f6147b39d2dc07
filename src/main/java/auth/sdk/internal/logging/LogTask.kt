/*
 * Runnable that passes one LogRequest to LogWriter's shared instance when run.
 */
package auth.sdk.internal.logging

import app.logging.LogWriter

class LogTask(private val request: LogRequest) : Runnable {
    override fun run() {
        LogWriter.instance.writeLog(request)
    }
}
