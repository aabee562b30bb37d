/*
 * Opens the signature screen: on tablets it shows a SignatureDialog directly, otherwise it starts
 * SignatureActivity and passes the previous signature path under the "oldSignaturePath" key, which
 * the activity reads back.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.signature

import android.content.Context
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.utils.ScreenUtils

/**
 * @Description: 创建签名界面
 */
object Signature {

    /**
     * 打开签名绘制界面
     */
    fun openSignature(context: Context, oldSignaturePath: String?) {
        if (ScreenUtils.isPad()) {
            SignatureDialog(context, oldSignaturePath).show()
        } else {
            val intent = create(context.packageName, SignatureActivity::class.java.name)
            intent.putExtra("oldSignaturePath", oldSignaturePath)
            context.startActivity(intent)
        }
    }
}
