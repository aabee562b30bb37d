package com.zaldelia.utils.time

interface TimeListener {

    /**
     * A tick of the countdown: countTime is the whole count, time what is left of it, in ms.
     */
    fun onTimeChange(countTime: Long, time: Long)

    /**
     * The countdown has reached 0.
     */
    fun onTimeFinish()
}
