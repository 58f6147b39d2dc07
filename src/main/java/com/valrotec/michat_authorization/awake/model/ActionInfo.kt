/*
 * Holds a broadcast action and the package that receives it.
 */
package com.valrotec.michat_authorization.awake.model

data class ActionInfo(val action: String, val pkg: String)
