package org.cocos2dx.javascript

import android.util.Log

import com.birjuvachhani.locus.v

/**
 * Both checks run independently, so one result can trigger two callbacks.
 */
internal object LocationCallback : (v) -> Unit {
    override fun invoke(p1: v) {
        onLocationResult(p1)
    }
    fun onLocationResult(result: v) {
        if(result.b()!=null){
            GameHelper.locationCallback(result.b(),true);
        }
        if(result.a()!=null){
            Log.d("Loc", "location query failed"+result.a().toString())
            GameHelper.locationCallback(null,false)
        }
    }
}
