package auth.sdk.internal.logging

/**
 * One encoded statistics event, as LogWriter writes it.
 */
class LogRequest(val timeoutMillis: Int, val content: String)
