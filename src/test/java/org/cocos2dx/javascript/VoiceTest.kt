/*
 * Tests voice recording, playback and deletion driven through GameHelper, with fake audio hardware
 * in place of the real devices. The fake microphone sleeps 20 ms per read and counts the reads,
 * while every AudioTrack write adds its PCM bytes to a counter. The record helper grants the
 * permission, records for about 300 ms and waits for the game callback before reading the saved
 * file. Playback tests serve bytes from a local HTTP server and wait for the playVoiceCallback
 * script. Saved files are parsed as frames, each a length byte followed by that many bytes.
 */
package org.cocos2dx.javascript

import android.Manifest
import android.media.AudioTrack
import com.sun.net.httpserver.HttpServer
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
class VoiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These counters are written by audio callbacks and read by the test, so they are atomic.
     */
    private val micReads = AtomicInteger()
    private val played = AtomicInteger()
    private var server: HttpServer? = null

    /**
     * The microphone: each read blocks for one 20 ms frame, as a real one does.
     */
    @Before
    fun setUp() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(20)
                // Fills each read with the repeating bytes 0 to 49.
                for (i in 0 until size) data[offset + i] = (i % 50).toByte()
                micReads.incrementAndGet()
                return size
            }
        })
        ShadowAudioTrack.addAudioDataListener { _, pcm, _ -> played.addAndGet(pcm.size) }
    }

    @After
    fun tearDown() {
        // Only tests that called serve have a server to stop, and a delay of 0 stops it at once.
        server?.stop(0)
    }

    private fun record(id: String): ByteArray {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        startApp()
        GameHelper.startRecordVoice(id)
        // At 20 ms per read, 300 ms gives roughly 15 reads, well above the 5 that the first test
        // needs.
        Thread.sleep(300)
        GameHelper.stopRecordVoice()
        // The callback script shows that recording finished, so the file can be read after it.
        waitFor { evaluated().firstOrNull { it == "window.recordVoiceCallback(\"$id\")" } }
        return getVoiceFile(id, app).readBytes()
    }

    /**
     * The lengths of the frames in a recording, up to the first empty one.
     */
    private fun frameLengths(voice: ByteArray): List<Int> {
        val lengths = mutableListOf<Int>()
        var at = 0
        // For bytes 3,a,b,c,2,d,e,0 the loop collects 3 and 2, then stops at the zero at index 7.
        while (at < voice.size && voice[at] != 0.toByte()) {
            lengths += voice[at].toInt() and 0xff
            at += lengths.last() + 1
        }
        // Fails if the last frame's length ran past the end of the data.
        assertTrue(at <= voice.size)
        return lengths
    }

    private fun serve(body: (OutputStream) -> Unit): String {
        // Port 0 lets the system choose a free port.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use(body)
        }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/voice/v1"
    }

    @Test
    fun recordingSavesOneOpusFramePerMicrophoneRead() {
        val voice = record("v1")
        assertTrue(micReads.get() >= 5)
        assertEquals(micReads.get(), frameLengths(voice).size)
    }

    @Test
    fun nothingIsRecordedWithoutPermission() {
        startApp()
        GameHelper.startRecordVoice("v1")
        Thread.sleep(100)
        GameHelper.stopRecordVoice()
        assertEquals(0, micReads.get())
        assertFalse(getVoiceFile("v1", app).exists())
    }

    @Test
    fun playingARecordingPlaysThePcmThatWasRecorded() {
        val voice = record("v1")
        val url = serve { it.write(voice) }
        GameHelper.playVoice(url)
        waitFor { evaluated().firstOrNull { it == "window.playVoiceCallback(${JSONObject.quote(url)})" } }
        // Each read decodes to 320 samples times 2 channels times 2 bytes, 1280 bytes, so 15 reads
        // means 19200 bytes played.
        assertEquals(micReads.get() * 320 * 2 * 2, played.get())
    }

    @Test
    fun playingFromAnUnreachableServerStillTellsTheGame() {
        startApp()
        // The socket is closed once its port is known, so nothing listens there and the connection
        // fails.
        val port = ServerSocket(0).use { it.localPort }
        val url = "http://127.0.0.1:$port/voice/v1"
        GameHelper.playVoice(url)
        waitFor { evaluated().firstOrNull { it == "window.playVoiceCallback(${JSONObject.quote(url)})" } }
    }

    @Test
    fun stopPlayingStopsTheTrackThatIsPlaying() {
        val voice = record("v1")
        // Adds 1 to cover the frame's length byte.
        val firstFrame = frameLengths(voice)[0] + 1
        val stopped = CountDownLatch(1)
        val url = serve {
            it.write(voice, 0, firstFrame)
            it.flush()
            // Holds back the rest of the recording until the test has stopped playback.
            stopped.await()
            it.write(voice, firstFrame, voice.size - firstFrame)
        }
        GameHelper.playVoice(url)
        // Returns the current track only once some PCM has been played.
        val track = waitFor { AudioTracker.track.takeIf { played.get() > 0 } }
        GameHelper.stopPlayingVoice()
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.playState)
        val playedBeforeStop = played.get()
        stopped.countDown()
        waitFor { evaluated().firstOrNull { it.startsWith("window.playVoiceCallback") } }
        // Bytes sent after the stop must not reach the track.
        assertEquals(playedBeforeStop, played.get())
    }

    @Test
    fun deleteVoiceRemovesEachFileAndSkipsMissingOnes() {
        startApp()
        getVoiceFile("a", app).writeText("a")
        getVoiceFile("b", app).writeText("b")
        // Ids are comma-separated, and the missing one must not stop b from being deleted.
        GameHelper.deleteVoice("a,missing,b")
        assertFalse(getVoiceFile("a", app).exists())
        assertFalse(getVoiceFile("b", app).exists())
    }
}
