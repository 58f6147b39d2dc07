package app.sdk.core.logging.format

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * SimpleDateFormat is not thread-safe, so format is synchronized for LogTasks that run at once.
 */
class TimeFormatter private constructor(pattern: String, locale: Locale) {
    private val dateFormat = SimpleDateFormat(pattern, locale)

    @Synchronized
    fun format(millis: Long): String {
        return dateFormat.format(Date(millis))
    }

    companion object {
        fun create(pattern: String, locale: Locale): TimeFormatter {
            return TimeFormatter(pattern, locale)
        }
    }
}
