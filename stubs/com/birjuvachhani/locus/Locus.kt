// Stand-in for the location library com.birjuvachhani.locus, which no registry serves:
// getCurrentLocation answers the callback once, with the newest last known location of the
// device's LocationManager, or with the error when there is none or the permission is missing.
package com.birjuvachhani.locus

import android.content.Context
import android.location.LocationManager

object Locus {
    fun getCurrentLocation(context: Context, block: (LocusResult) -> Unit) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val result = try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }
                    .maxByOrNull { it.time }
                    ?.let { LocusResult(it, null) } ?: LocusResult(null, IllegalStateException("no location known"))
        } catch (e: SecurityException) {
            LocusResult(null, e)
        }
        block(result)
    }
}
