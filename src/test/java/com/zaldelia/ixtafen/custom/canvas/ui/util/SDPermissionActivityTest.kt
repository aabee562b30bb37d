/*
 * Checks the screen that asks for READ_MEDIA_IMAGES on a caller's behalf. It is opened with a
 * request code and an event name. When the permission is granted, it posts that name with the code
 * on RxBus and finishes. Every RxBus event is collected from before each screen opens, so an empty
 * list proves that a denial or a tap on the background posts nothing, while each outcome still
 * closes the screen.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import io.reactivex.disposables.Disposable
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The storage (media) permission screen that sharing to a file goes through. */
class SDPermissionActivityTest : AppTest() {

    /**
     * Every event posted during a test, in order; cleared by hand where one test opens several
     * screens.
     */
    private val events = mutableListOf<RxBusEvent<*>>()
    private lateinit var bus: Disposable

    @Before
    fun listen() {
        // Subscribed before any screen opens, since a permission already granted reports during
        // the open itself.
        bus = RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java).subscribe { events += it }
    }

    @After
    fun stopListening() = bus.dispose()

    private fun openScreen(): SDPermissionActivity {
        // as the share dialog opens it, from the screen it is shown on
        SDPermissionActivity.open(start(Activity::class.java), 1003, "1012")
        return startNext() as SDPermissionActivity
    }

    @Test
    fun grantingTheAskedPermissionReportsItAndCloses() {
        val screen = openScreen()
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(1003, asked.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), asked.requestedPermissions)
        assertFalse(screen.isFinishing)
        // Robolectric does not answer the request by itself. The grant is made in the shadow, and
        // the result callback is called by hand with the same code.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        screen.onRequestPermissionsResult(1003, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("1012" to 1003), events.map { it.event to it.data })
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anAlreadyGrantedPermissionReportsAtOnceAndADeniedOneOrATapOutsideReportsNothing() {
        // Granted before opening, so the screen reports and finishes without waiting for a result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val granted = openScreen()
        assertEquals(listOf("1012" to 1003), events.map { it.event to it.data })
        assertTrue(granted.isFinishing)

        events.clear()
        // Takes back the grant above for the rest of this test.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val denied = openScreen()
        denied.onRequestPermissionsResult(1003, arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(denied.isFinishing)

        val left = openScreen()
        // A tap on the screen's root closes it without a result.
        left.findViewById<View>(R.id.fl_root).performClick()
        assertTrue(left.isFinishing)
        // Neither the denial nor the tap outside posted anything.
        assertEquals(emptyList<Any>(), events)
    }
}
