/*
 * Wraps one of five fixed output sample rates, from 8000 to 48000, behind a private constructor,
 * so callers can only obtain those values and read them back through value().
 */
package com.jaltatec.opus

/**
 * Class that represents desired output sample rate
 *
 */
class OpusSampleRate private constructor(value: Int) {
  /**
   * The zero default is replaced in init by the constructor argument.
   */
  private var value: Int = 0

  init {
    this.value = value
  }

  fun value(): Int { return value; }

  companion object {
    fun rate8000():  OpusSampleRate { return OpusSampleRate(8000); }
    fun rate12000(): OpusSampleRate { return OpusSampleRate(12000); }
    fun rate16000(): OpusSampleRate { return OpusSampleRate(16000); }
    fun rate24000(): OpusSampleRate { return OpusSampleRate(24000); }
    fun rate48000(): OpusSampleRate { return OpusSampleRate(48000); }
  }
}
