/*
 * Records audio through PcmRecorder on a background thread, Opus-encodes each read, and hands the
 * collected frames to a callback when recording stops; single frames can also be decoded. init
 * must run first: it stores the activity, resolves the sample rate, derives channel and size
 * fields in configure, and sets up PcmRecorder and both codecs. startRecording sets the volatile
 * recording flag that the loop thread polls, and stopRecording clears it. The enabled flag only
 * affects decode.
 */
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
     * Unlisted rates throw IllegalArgumentException; 8000 and 16000 both map to frameSize320.
     */
    private fun toFrameSize(rate: Int): OpusFrameSize {
        return when (rate) {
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

    /**
     * A null from PcmRecorder.read or from encode becomes an empty array, so the loop keeps
     * running instead of stopping.
     */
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
        // Worked case: a default frame value of 960 in stereo gives 960 * 2 * 2 = 3840, the size
        // passed to PcmRecorder.prepareRecording.
        bufferSize = defaultFrameSize.value() * channels.value() * 2
        frameSize = OpusFrameSize.frameSizeOf(bufferSize / channels.value())
        // Halving bufferSize before dividing by channels gives back defaultFrameSize.value() exactly.
        frameSizeBytes = OpusFrameSize.frameSizeOf((bufferSize / 2) / channels.value())
    }

    fun decode(frame: ByteArray): ByteArray {
        if (!enabled) return ByteArray(0)
        // Returns an empty array when disabled or when the decoder yields null, so callers always
        // get a non-null array.
        return opus.decode(frame, frameSizeBytes) ?: ByteArray(0)
    }

    /**
     * Must run before startRecording or decode, or the lateinit fields throw
     * UninitializedPropertyAccessException.
     */
    fun init(rate: Int, ctx: Activity) {
        // Stops any running session first, so its loop thread exits before the fields are
        // reassigned.
        stopRecording()
        activity = ctx
        sampleRate = SampleRateLookup.sampleRateOf(rate)
        configure()
        // The boolean is true only for mono; channels is always stereo here, so this passes false.
        PcmRecorder.setup(sampleRate.value(), channels.value() == 1)
        opus.encoderInit(sampleRate, channels, encoderConfig)
        opus.decoderInit(sampleRate, channels)
    }

    fun startRecording(onDone: (ByteArray) -> Unit) {
        if (!hasPermission()) {
            Log.d(tag, "no permission to record")
            return
        }
        // Re-initialises the encoder each session, because the loop of the previous session calls
        // encoderRelease when it ends.
        opus.encoderInit(sampleRate, channels, encoderConfig)
        stopRecording()
        Log.d(tag, "startRecording: all stopped")
        PcmRecorder.prepareRecording(sampleRate.value(), bufferSize, channels.value() == 1)
        PcmRecorder.start()
        Log.d(tag, "startRecording: recording started")
        recording = true
        Thread {
            runRecordingLoop(this, onDone)
        }.start()
    }


    fun stopRecording() {
        PcmRecorder.stop()
        recording = false
    }

    companion object {
        private fun runRecordingLoop(recorder: OpusRecorder, onDone: (ByteArray) -> Unit) {

            var voice = ByteArray(0)
            try {
                // Each pass reads and encodes one buffer; clearing recording from another thread
                // ends the loop after the current pass.
                while (recorder.recording) {
                    val frame = recorder.readAndEncode()
                    // each encoded frame is prefixed with its length as a single byte
                    voice += byteArrayOf(frame.size.toByte()) + frame
                }
                if (!recorder.recording) {
                    recorder.opus.encoderRelease()
                    // Stops PcmRecorder again on this thread after the loop has ended, before the
                    // result is handed to onDone.
                    recorder.stopRecording()
                    Log.d(recorder.tag, "encoded size total ${voice.size} bytes")
                    onDone(voice)
                }
            } catch (e: Error) {
                Log.d(recorder.tag, "startRecording: error $e")
            }

        }
    }
}
