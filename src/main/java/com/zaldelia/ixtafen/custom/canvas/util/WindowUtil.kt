/*
 * Sets system bar flags on a Window and keeps them in place by reapplying them from a system UI
 * visibility listener. fixWindow is the main entry; with isFull it hands off to fullWindow and
 * ignores its other arguments. mSystemMenuHeight is shared state: setSystemMenuHeight stores it
 * and fixPageMenuHeight applies it as a top margin, so the setter must run first for the margin to
 * take effect.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

object WindowUtil {

    /**
     * Zero means no height has been stored yet, and while it is zero fixPageMenuHeight does
     * nothing.
     */
    private var mSystemMenuHeight = 0
    private fun fullWindow(window: Window) {
        // 沉浸式全屏
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // Only hide-navigation is set at first; the full immersive set is applied on each later
        // visibility change.
        window.decorView.setOnSystemUiVisibilityChangeListener(object : View.OnSystemUiVisibilityChangeListener {
            override fun onSystemUiVisibilityChange(visibility: Int) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        })
    }

    fun clearKeepOnScreen(window: Window){
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun fixPageMenuHeight(view: View){
        if(mSystemMenuHeight==0){
            return
        }
        // The view's layout params must be MarginLayoutParams, or this cast throws.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = mSystemMenuHeight
        view.layoutParams = params
    }

    fun fixWindow(window: Window ,color:Int = Color.TRANSPARENT, isBackText:Boolean = false ,isFull:Boolean = false, isHideNavigation:Boolean = false){
        if(isFull){
            fullWindow(window)
            return
        }
        var uiOpt = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // The light status bar flag gives dark status icons and only exists from API 23 (M).
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && isBackText){
            uiOpt = uiOpt or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        if(isHideNavigation){
            uiOpt = uiOpt or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        window.decorView.systemUiVisibility = uiOpt
        // Translucent flags would override statusBarColor, so they are cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added for the color to apply.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            // Lets content extend into the display cutout on API 28 (P) and above.
            window.attributes = window.attributes.apply { layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES }
        }
        window.statusBarColor = color
        // reapply the flags whenever the system UI visibility changes
        window.decorView.setOnSystemUiVisibilityChangeListener(object : View.OnSystemUiVisibilityChangeListener{
            override fun onSystemUiVisibilityChange(systemVisibility: Int) {
                window.decorView.systemUiVisibility = uiOpt
            }
        })
    }

    fun getSystemMenuHeight(): Int {
        return mSystemMenuHeight
    }

    fun keepOnScreen(window: Window){
        // The keep-screen-on flag is added only while the decor view has window focus.
        if(!window.decorView.hasWindowFocus()){
            return
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun setSystemMenuHeight(height:Int):Boolean{
        // Returns true only when a positive, different height is stored, so callers can relayout
        // just on a real change.
        if(height>0&&height!=mSystemMenuHeight){
            mSystemMenuHeight = height
            return true
        }else{
            return false
        }
    }

    fun setSystemMenuTransparent(window:Window,color:Int = Color.TRANSPARENT, isBackText:Boolean){
        // isFull and isHideNavigation keep their false defaults.
        fixWindow(window,color, isBackText)
    }

    //隐藏底部menu
    fun hideBottomUIMenu(window: Window) {
        val decorView = window.decorView
        val uiOptions: Int = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // These flags replace all current ones and no listener reapplies them.
        decorView.systemUiVisibility = uiOptions
    }
}
