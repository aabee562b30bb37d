package com.zaldelia.ixtafen.custom.canvas.config

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * Subscription and ad flags, kept in the SharedPreferences file "ad_config". setApplication must
 * run before any flag is read. Every flag starts false; only the billing flow sets the
 * subscription ones.
 */
object AdConfig {
    private lateinit var mApplication: Application

    private val preferences: SharedPreferences by lazy {
        mApplication.getSharedPreferences("ad_config", Context.MODE_PRIVATE)
    }

    fun setApplication(application: Application) {
        mApplication = application
    }

    private fun sp(key: String) = SPValue({ preferences }, key, false)

    val IS_SUBSCRIBE = sp("IS_SUBSCRIBE")
    val IS_USE_SUB = sp("IS_USE_SUB")
    val GAME_BUG_IN_APP_REMOVE_BANNER_AD = sp("GAME_BUG_IN_APP_REMOVE_BANNER_AD")
}
