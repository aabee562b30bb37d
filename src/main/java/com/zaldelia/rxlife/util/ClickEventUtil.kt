/*
 * Filters out repeated clicks. A shared map of per-view timestamps detects a second click on the
 * same id inside a window, and one global timestamp detects any event that comes soon after the
 * last accepted one.
 */
package com.zaldelia.rxlife.util

import java.util.Hashtable
import kotlin.math.absoluteValue

/**
 * <pre>
 *     desc   :点击事件工具类
 * </pre>
 */
object ClickEventUtil {

    /**
     * click event time
     */
    private var eventTime: Long = 0
    private val EVENT_DUR_TIME: Long = 800//ms
    private val EVENT_ALL_TIME: Long = 150

    /**
     * last click time per view id
     */
    private val viewMap = Hashtable<Int, Long>()

    /**
     * double click view
     */
    fun doubleClickView(viewId: Int): Boolean {
        var ret = false
        if (viewMap.containsKey(viewId)) {
            // Example: a previous click at 1000 ms and this one at 1500 ms gives 500 < 800, so the
            // result is true.
            ret = (System.currentTimeMillis() - viewMap[viewId]!!).absoluteValue < EVENT_DUR_TIME
        }
        // The time is stored even when the result is true, so a steady rapid series keeps
        // reporting repeats.
        viewMap[viewId] = System.currentTimeMillis()
        return ret
    }

    /**
     * double click event
     */
    fun doubleEventView(viewId: Int): Boolean {
        var ret = false
        val timedur = (System.currentTimeMillis() - eventTime).absoluteValue;
        // eventTime resets only on accepted events, so the 150 ms window counts from the last
        // accepted one.
        if (timedur < EVENT_ALL_TIME) {
            ret = true;
        } else {
            eventTime = System.currentTimeMillis()
        }
        return ret
    }

    fun doubleClickView(viewId: Int, timeDur: Long): Boolean {
        var ret = false
        if (viewMap.containsKey(viewId)) {
            ret = (System.currentTimeMillis() - (viewMap[viewId] as Long)).absoluteValue < timeDur
        }
        viewMap[viewId] = System.currentTimeMillis()
        return ret
    }
}
