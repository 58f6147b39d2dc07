/*
 * Plays streamed PCM. initTrack builds and starts a stream-mode track and publishes it to
 * AudioTracker, write feeds it bytes, and stopTrack unpublishes, stops and releases it.
 */
package org.cocos2dx.javascript

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack

/**
 * Streams PCM at VOICE_SAMPLE_RATE to an AudioTrack; once AudioTracker stops it, writes are dropped.
 */
class AudioTrackPlayer {
    private var track: AudioTrack? = null

    fun initTrack(bytesPerSample: Int, mono: Boolean) {
        val channelMask = if (mono) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
        // Any size other than 1 gives 16-bit, e.g. playVoice calls initTrack(2, false) for 16-bit
        // stereo.
        val encoding = if (bytesPerSample == 1) AudioFormat.ENCODING_PCM_8BIT else AudioFormat.ENCODING_PCM_16BIT
        val rate = AppActivity.VOICE_SAMPLE_RATE
        val t = AudioTrack.Builder()
                .setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                .setAudioFormat(AudioFormat.Builder().setSampleRate(rate).setChannelMask(channelMask).setEncoding(encoding).build())
                .setBufferSizeInBytes(AudioTrack.getMinBufferSize(rate, channelMask, encoding))
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build()
        t.play()
        track = t
        AudioTracker.track = t
    }

    fun write(pcm: ByteArray) {
        val t = track ?: return
        if (t.playState == AudioTrack.PLAYSTATE_PLAYING) {
            t.write(pcm, 0, pcm.size)
        }
    }

    fun stopTrack() {
        val t = track ?: return
        track = null
        // AudioTracker is cleared only while it still holds this track, so a track published later
        // by another player is kept.
        if (AudioTracker.track === t) {
            AudioTracker.track = null
        }
        t.stop()
        t.release()
    }
}
