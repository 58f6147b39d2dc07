/*
 * Stop check that always answers false, so streamingVoice never stops on request.
 */
package org.cocos2dx.javascript

internal object FalseSupplier : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
