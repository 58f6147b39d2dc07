package org.cocos2dx.javascript

import android.media.AudioTrack

/**
 * Holds the track that is playing, so that the game can stop it from another thread.
 */
object AudioTracker {
    @Volatile
    var track: AudioTrack? = null

    fun stop() {
        track?.stop()
    }
}
