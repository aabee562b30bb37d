package com.zaldelia.lib.login.facebook.model

/**
 * desc   : Facebook Graph "picture" 字段: {"data": {"url": ...}}
 */
class FbPicture {
    var data: Data? = null

    class Data {
        var url: String? = null
    }
}
