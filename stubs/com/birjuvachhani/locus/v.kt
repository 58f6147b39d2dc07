// Stand-in for the location library's result (see t.kt): a() is the error, b() the location.
package com.birjuvachhani.locus

import android.location.Location

class v(private val error: Throwable?, private val location: Location?) {
    fun a(): Throwable? = error

    fun b(): Location? = location
}
