package app.recorder

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.util.Log
import app.recorder.audio.PcmRecorder
import com.jaltatec.opus.Opus
import com.jaltatec.opus.OpusApplication
import com.jaltatec.opus.OpusChannels
import com.jaltatec.opus.OpusFrameSize
import com.jaltatec.opus.OpusSampleRate

class OpusRecorder {
    private lateinit var channels: OpusChannels
    private lateinit var sampleRate: OpusSampleRate
    private var bufferSize: Int = 0
    private lateinit var frameSize: OpusFrameSize
    private lateinit var frameSizeBytes: OpusFrameSize
    private lateinit var defaultFrameSize: OpusFrameSize
    private val opus = Opus()
    private val permission: String = Manifest.permission.RECORD_AUDIO
    private val encoderConfig: OpusApplication = OpusApplication.audio()
    @Volatile
    private var recording: Boolean = false
    private val tag = "OpusHelper"
    private var enabled = true
    private lateinit var activity: Activity

    /**
     * Only 8000, 12000, 16000, 24000 and 48000 are accepted; any other rate throws
     * IllegalArgumentException. 8000 and 16000 map to the same value, as do 12000 and 24000.
     */
    private fun toFrameSize(r: Int): OpusFrameSize {
        return when (r) {
            8000 ->
                OpusFrameSize.frameSize320()
            12000 ->
                OpusFrameSize.frameSize480()
            16000 ->
                OpusFrameSize.frameSize320()
            24000 ->
                OpusFrameSize.frameSize480()
            48000 ->
                OpusFrameSize.frameSize960()
            else -> throw IllegalArgumentException()
        }
    }

    fun setEnabled(en: Boolean) {
        enabled = en
    }

    private fun readAndEncode(): ByteArray {
        return PcmRecorder.read()?.let { bytes ->
            opus.encode(bytes, frameSizeBytes) ?: ByteArray(0)
        } ?: ByteArray(0)
    }

    private fun hasPermission(): Boolean {
        if (Build.VERSION.SDK_INT <= 23) {
            return true
        }
        return activity.checkSelfPermission(permission) == PERMISSION_GRANTED
    }

    private fun configure() {
        defaultFrameSize = toFrameSize(sampleRate.value())
        channels = OpusChannels.stereo()
        // For a value of 320 and one channel, bufferSize is 640, frameSize gets 640 and
        // frameSizeBytes gets 320.
        bufferSize = defaultFrameSize.value() * channels.value() * 2
        frameSize = OpusFrameSize.frameSizeOf(bufferSize / channels.value())
        // Halving bufferSize before dividing by channels gives back defaultFrameSize.value() exactly.
        frameSizeBytes = OpusFrameSize.frameSizeOf((bufferSize / 2) / channels.value())
    }

    fun encode(bs: ByteArray): ByteArray {
        if (!enabled) return ByteArray(0)
        return opus.decode(bs, frameSizeBytes) ?: ByteArray(0)
    }

    /**
     * Must run before startRecording or encode, or the lateinit fields throw
     * UninitializedPropertyAccessException.
     */
    fun init(sm: Int, ctx: Activity) {
        stopRecording()
        activity = ctx
        sampleRate = SampleRateLookup.sampleRateOf(sm)
        configure()
        PcmRecorder.setup(sampleRate.value(), channels.value() == 1)
        opus.encoderInit(sampleRate, channels, encoderConfig)
        opus.decoderInit(sampleRate, channels)
    }

    fun startRecording(onDone: (ByteArray) -> Unit) {
        if (!hasPermission()) {
            Log.d(tag, "no permission to record")
            return
        }
        opus.encoderInit(sampleRate, channels, encoderConfig)
        stopRecording()
        Log.d(tag, "startRecording: all stopped")
        PcmRecorder.prepareRecording(sampleRate.value(), bufferSize, channels.value() == 1)
        PcmRecorder.start()
        Log.d(tag, "startRecording: recording started")
        // Set before the thread starts so the loop does not exit at once.
        recording = true
        val o = this
        Thread {
            runRecordingLoop(o, onDone)
        }.start()
    }


    fun stopRecording() {
        PcmRecorder.stop()
        recording = false
    }

    companion object {
        private fun runRecordingLoop(o: OpusRecorder, onDone: (ByteArray) -> Unit) {

            var r = ByteArray(0)
            try {
                while (o.recording) {
                    // A failed read or encode still appends a single zero length byte.
                    val b = o.readAndEncode()
                    // each encoded frame is prefixed with its length as a single byte
                    r += byteArrayOf(b.size.toByte()) + b
                }
                // Release and onDone run once, after stopRecording clears the flag.
                if (!o.recording) {
                    o.opus.encoderRelease()
                    o.stopRecording()
                    Log.d(o.tag, "encoded size total ${r.size} bytes")
                    onDone(r)
                }
            } catch (e: Error) {
                Log.d(o.tag, "startRecording: error $e")
            }

        }
    }
}
