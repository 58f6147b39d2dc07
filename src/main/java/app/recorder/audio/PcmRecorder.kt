package app.recorder.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

/**
 * Reads 16-bit PCM from the microphone, one frame of bufferSize bytes per read.
 */
object PcmRecorder {
    @Volatile
    private var record: AudioRecord? = null
    private var minBufferSize = 0
    private var frameBytes = 0

    private fun channelConfig(mono: Boolean): Int {
        return if (mono) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
    }

    /**
     * Finds the smallest buffer the device takes for this format.
     */
    fun setup(sampleRate: Int, mono: Boolean) {
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig(mono), AudioFormat.ENCODING_PCM_16BIT)
    }

    fun prepareRecording(sampleRate: Int, bufferSize: Int, mono: Boolean) {
        stop()
        frameBytes = bufferSize
        record = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig(mono),
                AudioFormat.ENCODING_PCM_16BIT, maxOf(minBufferSize, bufferSize))
    }

    fun start() {
        record?.startRecording()
    }

    /**
     * Safe to call when nothing is recording; release also stops the recording.
     */
    fun stop() {
        val r = record ?: return
        record = null
        r.release()
    }

    /**
     * One frame, or null when nothing is recording or the read comes back short.
     */
    fun read(): ByteArray? {
        val r = record ?: return null
        val bytes = ByteArray(frameBytes)
        return if (r.read(bytes, 0, bytes.size) == bytes.size) bytes else null
    }
}
