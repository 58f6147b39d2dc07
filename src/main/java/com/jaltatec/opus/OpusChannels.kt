package com.jaltatec.opus

/**
 * Class that represents sample channel count, 2 for stereo
 *
 */
class OpusChannels private constructor(value: Int) {
  private var value: Int

  init {
    this.value = value
  }

  fun value(): Int {
    return value
  }

  companion object {
    /**
     * Only stereo can be built, since the constructor is private.
     */
    fun stereo(): OpusChannels {
      return OpusChannels(2)
    }
  }
}
