/*
 * Passes a Locus location result to GameHelper: a found location is reported with true, and an
 * error with null and false.
 */
package org.cocos2dx.javascript

import android.util.Log

import com.birjuvachhani.locus.LocusResult

internal object LocationCallback : (LocusResult) -> Unit {
    override fun invoke(result: LocusResult) {
        onLocationResult(result)
    }
    fun onLocationResult(result: LocusResult) {
        if(result.location!=null){
            GameHelper.locationCallback(result.location,true);
        }
        // Checked separately, so a result holding both reports twice.
        if(result.error!=null){
            Log.d("Loc", "location query failed"+result.error.toString())
            GameHelper.locationCallback(null,false)
        }
    }
}
