package app.recorder

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.util.Log
import app.recorder.audio.PcmRecorder
import com.jaltatec.opus.Opus
import com.jaltatec.opus.a_2
import com.jaltatec.opus.b_2
import com.jaltatec.opus.c_2
import com.jaltatec.opus.d_2

class OpusRecorder {
    private lateinit var channels: b_2
    private lateinit var sampleRate: d_2
    private var bufferSize: Int = 0
    private lateinit var frameSize: c_2
    private lateinit var frameSizeBytes: c_2
    private lateinit var defaultFrameSize: c_2
    private val opus = Opus()
    private val permission: String = Manifest.permission.RECORD_AUDIO
    private val encoderConfig: a_2 = a_2.a.a()
    private var recording: Boolean = false
    private val tag = "OpusHelper"
    private var enabled = true
    private lateinit var activity: Activity

    /**
     * Only 8000, 12000, 16000, 24000 and 48000 are accepted; any other rate throws
     * IllegalArgumentException. 8000 and 16000 map to the same value, as do 12000 and 24000.
     */
    private fun toFrameSize(r: Int): c_2 {
        return when (r) {
            8000 ->
                c_2.a.c()
            12000 ->
                c_2.a.e()
            16000 ->
                c_2.a.c()
            24000 ->
                c_2.a.e()
            48000 ->
                c_2.a.a()
            else -> throw IllegalArgumentException()
        }
    }

    fun setEnabled(en: Boolean) {
        enabled = en
    }

    private fun readAndEncode(): ByteArray {
        return PcmRecorder.read()?.let { bytes ->
            opus.c(bytes, frameSizeBytes) ?: ByteArray(0)
        } ?: ByteArray(0)
    }

    private fun hasPermission(): Boolean {
        if (Build.VERSION.SDK_INT <= 23) {
            return true
        }
        return activity.checkSelfPermission(permission) == PERMISSION_GRANTED
    }

    private fun configure() {
        defaultFrameSize = toFrameSize(sampleRate.a())
        channels = b_2.a.a()
        // For a value of 320 and one channel, bufferSize is 640, frameSize gets 640 and
        // frameSizeBytes gets 320.
        bufferSize = defaultFrameSize.a() * channels.a() * 2
        frameSize = c_2.a.m(bufferSize / channels.a())
        // Halving bufferSize before dividing by channels gives back defaultFrameSize.a() exactly.
        frameSizeBytes = c_2.a.m((bufferSize / 2) / channels.a())
    }

    fun encode(bs: ByteArray): ByteArray {
        if (!enabled) return ByteArray(0)
        return opus.a(bs, frameSizeBytes) ?: ByteArray(0)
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
        PcmRecorder.setup(sampleRate.a(), channels.a() == 1)
        opus.d(sampleRate, channels, encoderConfig)
        opus.b(sampleRate, channels)
    }

    fun startRecording(onDone: (ByteArray) -> Unit) {
        if (!hasPermission()) {
            Log.d(tag, "no permission to record")
            return
        }
        opus.d(sampleRate, channels, encoderConfig)
        stopRecording()
        Log.d(tag, "startRecording: all stopped")
        PcmRecorder.prepareRecording(sampleRate.a(), bufferSize, channels.a() == 1)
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
