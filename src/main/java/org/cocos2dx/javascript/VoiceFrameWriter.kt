package org.cocos2dx.javascript

import app.recorder.OpusRecorder

internal class VoiceFrameWriter( val opHelper: OpusRecorder,val player:AudioTrackPlayer) : (ByteArray) -> Unit {
    override fun invoke(p1: ByteArray) {
        writeFrame(p1)
    }
    /**
     * Runs on the streaming thread once per frame, writing synchronously to player.
     */
    fun writeFrame(frame: ByteArray) {
        val decoded=opHelper.encode(frame);
        player.write(decoded);
    }
}
