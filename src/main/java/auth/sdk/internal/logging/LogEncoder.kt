package auth.sdk.internal.logging

import org.json.JSONObject

object LogEncoder {
    /**
     * The map as JSON text; null when it cannot be encoded.
     */
    fun encode(map: Map<String, String>): String? {
        return try {
            JSONObject(map).toString()
        } catch (e: Exception) {
            null
        }
    }
}
