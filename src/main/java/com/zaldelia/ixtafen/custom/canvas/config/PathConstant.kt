/*
 * Locations of the policy and terms pages, as bundled asset copies and web copies, plus two social
 * host names.
 */
package com.zaldelia.ixtafen.custom.canvas.config

object PathConstant {
    const val PATH_POLICY = "file:///android_asset/policy_html/privacypolicy.html"
    const val PATH_SERVICE = "file:///android_asset/policy_html/termsofservice.html"
    const val URL_POLICY = "https://www.appmaker.example/en/privacy"
    const val URL_SERVICE = "https://www.appmaker.example/en/terms"


    /**
     * These hosts have no scheme, so a caller must add one before opening them as links.
     */
    const val INSTAGRAM_PAGE = "www.instagram.com"
    const val FACEBOOK_PAGE = "www.facebook.com"
}
