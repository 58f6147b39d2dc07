package com.valrotec.michat_authorization.awake

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.valrotec.michat_authorization.awake.model.ActionInfo

/**
 * Receives the wake broadcasts of the host apps; its companion sends this app's to them.
 */
class SDKThirdPartAwakeComponent : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val sender = intent.getStringExtra(EXTRA_SENDER) ?: return
        log("waked up by $sender")
        awakeListener?.onWakedUp(sender)
    }

    companion object {
        /**
         * The package of the app that sent the wake broadcast.
         */
        const val EXTRA_SENDER = "awake_sender_pkg"

        var awakeListener: AwakeListener? = null

        fun log(msg: String) {
            Log.d("SDKThirdPartAwake", msg)
        }

        fun awake(context: Context, info: ActionInfo) {
            val intent = Intent(info.action)
            intent.setPackage(info.pkg)
            intent.putExtra(EXTRA_SENDER, context.packageName)
            context.sendBroadcast(intent)
            awakeListener?.wakeUp(info.pkg, info.action)
        }
    }
}
