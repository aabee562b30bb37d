/*
 * Sizes tablet dialogs from the screen and adds EditText, app bar and keyboard behaviour. The size
 * helpers take the shorter screen side, scale it by a fraction and cap it at a dp limit, so narrow
 * screens shrink the dialog and wide screens stop at the cap. The text helpers attach an
 * InputFilter or a TextWatcher to the given EditText. setShadowState shares the app bar height
 * between two listeners through a captured variable.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.zaldelia.utils.ScreenUtils
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.max
import kotlin.math.min

object ViewUtil {

    /**
     * Returns [width, top]. Width is the smaller of 640dp and 4.7/6 of the shorter side, and top
     * is one twentieth of the longer side. On a 1600x2560 screen where 640dp is 1280px, the width
     * is 1253 and the top is 128.
     */
    fun getPadBottomDialogWidthAndTop(): IntArray {
        var width = ScreenUtils.dip2px(640f)
        val min = min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
        val top = max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 20f
        val newWidth = min * 4.7f / 6f
        width = if (newWidth > width) width else newWidth
        return intArrayOf(width.toInt(), top.toInt())
    }

    /**
     * Width is the smaller of 400dp and 3.3/6 of the shorter screen side.
     */
    fun getPadCenterDialogWidth():Int{
        var width = ScreenUtils.dip2px(400f)
        val min = min(ScreenUtils.getScreenWidth(),ScreenUtils.getScreenHeight())
        val newWidth = min*3.3f/6f
        width = if(newWidth>width) width else newWidth
        return width.toInt()
    }

    /**
     * Returns null unless skip is set or the shorter side fits 400dp plus two 120dp side widgets
     * (640dp in all).
     */
    fun getPadCenterDialogWidthAndHeight(skip:Boolean = false):IntArray?{
        val leftWidgetWidth = ScreenUtils.dip2px(120f)
        val gameBottomMenuHeight = ScreenUtils.dip2px(60f)
        val baseWidth = ScreenUtils.dip2px(400f)
        var width = ScreenUtils.dip2px(470f)
        val screenWindow = min(ScreenUtils.getScreenWidth(),ScreenUtils.getScreenHeight())
        if(skip || screenWindow >=baseWidth+leftWidgetWidth*2){
            //最多占用窗口的2份
            val newWidth = screenWindow*2/3f
            width = if(newWidth>width) width else newWidth
            // Height keeps a 560:400 ratio to the width relative to baseWidth, so a full 470dp
            // width gives 560*1.175=658.
            val newHeight = 560f * width/baseWidth
            val widthAndFoot = gameBottomMenuHeight*2
            // When the height plus twice the 60dp bottom menu would reach the screen height, the
            // height is reduced so that both menus fit.
            val height = if(newHeight + widthAndFoot< ScreenUtils.getScreenHeight()) newHeight else (ScreenUtils.getScreenHeight()- widthAndFoot)
            return intArrayOf(width.toInt(),height.toInt())
        }else{
            return null
        }
    }

    /**
     * The filter's result replaces every inserted text, removing all newlines and the first space.
     * Only the first existing filter is kept alongside it.
     */
    fun setBanEnter(editText: EditText){
        val ef = InputFilter { source, start, end, dest, dStart, dEnd ->
            source.toString().replace("\n","").replaceFirst(" ","")
        }
        if(editText.filters.isNotEmpty()){
            editText.filters = arrayOf(editText.filters[0],ef)
        }else{
            editText.filters = arrayOf(ef)
        }
    }

    /**
     * 设置edit最大行数，超过则不响应文本变化
     */
    fun setEditTextMaxLine(editText: EditText){
        // oldContent is captured before each change so that an edit pushing lineCount past
        // maxLines can be rolled back. This only happens when maxLines is positive.
        editText.addTextChangedListener(object : TextWatcher {
            var oldContent: String = ""

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                oldContent = s?.toString() ?: ""
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (editText.maxLines > 0 && editText.lineCount > editText.maxLines) {
                    // The watcher is detached around setText so that restoring the text does not
                    // re-enter afterTextChanged. The cursor is then moved to the end.
                    editText.removeTextChangedListener(this)
                    editText.setText(oldContent)
                    if (editText.text.isNotEmpty())
                        editText.setSelection(editText.text.length)
                    editText.addTextChangedListener(this)
                }
            }

        })
    }

    fun setHalfTransparent(window: Window){
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    /**
     * appBar：需要监听的appBar
     * shadowView：阴影view
     */
    fun setShadowState(appBar: AppBarLayout, shadowView: View, toolbar: View? = null){
        var scrollHeight = 0
        appBar.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if(appBar.height>0){
                scrollHeight = appBar.height
            }
        }
        appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(p0: AppBarLayout?, verticalOffset: Int) {
                // The shadow shows once the bar has scrolled past its height minus the toolbar.
                // With a 300px bar and a 100px toolbar, an offset of -200 shows it and -150 hides
                // it. At offset 0, or before the first layout, it is hidden.
                if(scrollHeight>0&&Math.abs(verticalOffset)>0){
                    val processH = scrollHeight - (toolbar?.height?:0)
                    shadowView.visibility = if(processH<=Math.abs(verticalOffset)){
                        View.VISIBLE
                    }else{
                        View.GONE
                    }
                }else{
                    shadowView.visibility = View.GONE
                }
            }
        })
    }

    /**
     * 切换软键盘的显示状态
     */
    fun showSoftInput(context: Context){
        val imManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This toggles, so a keyboard that is already shown gets hidden.
        imManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS)
    }

}
