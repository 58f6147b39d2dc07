package com.valrotec.michat_authorization.awake

interface AwakeListener {
    /**
     * A host app woke this app.
     */
    fun onWakedUp(pkg: String)

    /**
     * This app sent action to the host app pkg.
     */
    fun wakeUp(pkg: String, action: String?)
}
