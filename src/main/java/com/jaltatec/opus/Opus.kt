package com.jaltatec.opus

import io.github.jaredmdobson.concentus.OpusDecoder
import io.github.jaredmdobson.concentus.OpusEncoder
import io.github.jaredmdobson.concentus.OpusApplication as CodecApplication

/**
 * Opus codec over Concentus, for 16-bit little-endian PCM. Encoded frames are at most 255 bytes,
 * so that their length fits the one length byte that precedes each frame.
 */
class Opus {
    private var encoder: OpusEncoder? = null
    private var decoder: OpusDecoder? = null
    private var channels = 1

    fun encoderInit(sampleRate: OpusSampleRate, channels: OpusChannels, application: OpusApplication) {
        // OpusApplication offers only audio, 2049 in the Opus API.
        encoder = OpusEncoder(sampleRate.value(), channels.value(), CodecApplication.OPUS_APPLICATION_AUDIO)
        this.channels = channels.value()
    }

    fun decoderInit(sampleRate: OpusSampleRate, channels: OpusChannels) {
        decoder = OpusDecoder(sampleRate.value(), channels.value())
        this.channels = channels.value()
    }

    /**
     * One frame of PCM to one Opus frame; null without an encoder.
     */
    fun encode(pcm: ByteArray, frameSize: OpusFrameSize): ByteArray? {
        val e = encoder ?: return null
        val out = ByteArray(255)
        val size = e.encode(pcm, 0, frameSize.value(), out, 0, out.size)
        return out.copyOf(size)
    }

    /**
     * One Opus frame to PCM; null without a decoder.
     */
    fun decode(frame: ByteArray, frameSize: OpusFrameSize): ByteArray? {
        val d = decoder ?: return null
        val out = ByteArray(frameSize.value() * channels * 2)
        val samples = d.decode(frame, 0, frame.size, out, 0, frameSize.value(), false)
        return out.copyOf(samples * channels * 2)
    }

    fun encoderRelease() {
        encoder = null
    }
}
