/*
 * Frame callback for streamingVoice that decodes each frame with the OpusRecorder and writes the
 * output straight to the AudioTrackPlayer.
 */
package org.cocos2dx.javascript

import app.recorder.OpusRecorder

internal class VoiceFrameWriter( val opHelper: OpusRecorder,val player:AudioTrackPlayer) : (ByteArray) -> Unit {
    override fun invoke(frame: ByteArray) {
        writeFrame(frame)
    }
    fun writeFrame(frame: ByteArray) {
        val decoded=opHelper.decode(frame);
        player.write(decoded);
    }
}
