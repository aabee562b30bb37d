package com.zaldelia.lib.login.facebook.model

import com.zaldelia.lib.login.model.BirthdayBean

/**
 * desc   : Facebook Graph 用户信息, parsed by Gson from the fields FIELD asks for
 */
class FbUserBean {
    var id: String? = null
    var name: String? = null
    var email: String? = null
    var gender: String? = null

    /**
     * month/day/year, for example "07/25/1990"
     */
    var birthday: String? = null
    var picture: FbPicture? = null

    /**
     * Not in the Graph reply: filled from birthday after parsing.
     */
    var bornTime: BirthdayBean? = null
}
