package com.zaldelia.lib.login.model

/**
 * desc   : 生日 (month 1-12)
 */
class BirthdayBean {
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0
}
