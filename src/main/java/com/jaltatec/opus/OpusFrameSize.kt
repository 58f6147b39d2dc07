/*
 * Wraps a frame size, counted in samples per channel, behind a private constructor, so values come
 * only from the companion factories. The eleven named factories each build a new instance with a
 * fixed size, fromValue and frameSizeOf accept any Int, and callers read the number back through
 * value().
 */
package com.jaltatec.opus

/**
 * Class that represents frame size in samples per channel
 *
 */
class OpusFrameSize private constructor(value: Int) {
  private var value: Int

  init {
    this.value = value
  }

  companion object {
    fun frameSize120(): OpusFrameSize {
        return OpusFrameSize(120)
    }

    fun frameSize160(): OpusFrameSize {
        return OpusFrameSize(160)
    }

      fun frameSize240(): OpusFrameSize {
        return OpusFrameSize(240)
    }
    fun frameSize320(): OpusFrameSize {
        return OpusFrameSize(320)
    }
    fun frameSize480(): OpusFrameSize {
        return OpusFrameSize(480)
    }
    fun frameSize640(): OpusFrameSize {
        return OpusFrameSize(640)
    }
    fun frameSize960(): OpusFrameSize {
        return OpusFrameSize(960)
    }

    fun frameSize1280(): OpusFrameSize {
        return OpusFrameSize(1280)
    }

    fun frameSize1920(): OpusFrameSize {
        return OpusFrameSize(1920)
    }

    fun frameSize2560(): OpusFrameSize {
        return OpusFrameSize(2560)
    }
    fun frameSize2880(): OpusFrameSize {
        return OpusFrameSize(2880)
    }
    /**
     * Accepts any Int, including zero or negative values, with no check.
     */
    fun frameSizeOf(size: Int): OpusFrameSize {
        return OpusFrameSize(size)
    }
    /**
     * Sends listed sizes to their named factory and anything else to frameSizeOf, so
     * fromValue(1000) still holds 1000. Each call returns a new object, and since equals is not
     * overridden, two wrappers of 480 are not equal.
     */
    fun fromValue(value:Int): OpusFrameSize {
      return when (value) {
        120 -> frameSize120()
        160 -> frameSize160()
        240 -> frameSize240()
        320 -> frameSize320()
        480 -> frameSize480()
        640 -> frameSize640()
        960 -> frameSize960()
        1280 -> frameSize1280()
        1920 -> frameSize1920()
        2560 -> frameSize2560()
        2880 -> frameSize2880()
        else -> frameSizeOf(value)
      }
    }
  }
    fun value(): Int {
        return value
    }
}
