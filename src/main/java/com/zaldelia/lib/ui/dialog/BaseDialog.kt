package com.zaldelia.lib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes

/**
 * Base of the app dialogs: a full-window overlay with no title, a transparent background and no
 * dim of its own (the layouts draw their own dim view). The layout is set on the first show, then
 * onInitView and onInitListener run, as in RxBaseActivity.
 */
open class BaseDialog(context: Context, @LayoutRes private val layoutId: Int) : Dialog(context) {

    protected val mContext: Context = context

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        onInitView()
        onInitListener()
    }

    protected open fun onInitView() {}

    protected open fun onInitListener() {}
}
