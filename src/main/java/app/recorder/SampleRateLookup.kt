package app.recorder

import com.jaltatec.opus.OpusSampleRate

object SampleRateLookup {
    /**
     * Only the five rates that Opus takes are accepted; any other rate throws
     * IllegalArgumentException, as toFrameSize does.
     */
    fun sampleRateOf(rate: Int): OpusSampleRate {
        return when (rate) {
            8000 -> OpusSampleRate.rate8000()
            12000 -> OpusSampleRate.rate12000()
            16000 -> OpusSampleRate.rate16000()
            24000 -> OpusSampleRate.rate24000()
            48000 -> OpusSampleRate.rate48000()
            else -> throw IllegalArgumentException()
        }
    }
}
