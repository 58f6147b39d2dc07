// Stand-in for the location library's result (see Locus.kt): the location, or the error.
package com.birjuvachhani.locus

import android.location.Location

class LocusResult(val location: Location?, val error: Throwable?)
