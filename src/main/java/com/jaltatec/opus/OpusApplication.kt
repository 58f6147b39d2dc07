package com.jaltatec.opus

/**
 * Class that represents the intended application type
 */
class OpusApplication private constructor(value: Int) {
  private var value: Int

  init {
    this.value = value
  }

  fun value(): Int {
    return value
  }

  companion object {
    /**
     * Only the audio type is offered; its value is fixed here.
     */
    fun audio(): OpusApplication {
      return OpusApplication(2049)
    }
  }
}
