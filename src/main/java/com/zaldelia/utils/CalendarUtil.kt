package com.zaldelia.utils

import java.util.Calendar

object CalendarUtil {

    /**
     * Where time falls against the local calendar day of now: 0 today (also for a later time),
     * 1 yesterday, 2 before yesterday. 0, never set, gives 2.
     */
    fun getTimeState(time: Long): Int {
        val day = Calendar.getInstance()
        day.set(Calendar.HOUR_OF_DAY, 0)
        day.set(Calendar.MINUTE, 0)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
        if (time >= day.timeInMillis) {
            return 0
        }
        day.add(Calendar.DAY_OF_MONTH, -1)
        return if (time >= day.timeInMillis) 1 else 2
    }
}
