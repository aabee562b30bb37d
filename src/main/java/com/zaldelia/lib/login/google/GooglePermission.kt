package com.zaldelia.lib.login.google

import com.google.android.gms.common.api.Scope

/**
 * Scopes that login callers may request. Only those mapped in PersonFields.getFields add People
 * fields to the request. The others change only what the user consents to.
 */
object GooglePermission {

    /**
     * Get basic profile information from a person object.
     */
    val PROFILE = Scope("https://www.googleapis.com/auth/userinfo.profile")

    /**
     * Get your primary address
     */
    val EMAIL = Scope("https://www.googleapis.com/auth/userinfo.email")

    /**
     * Access to your Google Contacts
     */
    val CONTACTS = Scope("https://www.googleapis.com/auth/contacts")

    /**
     * View your Google Contacts
     */
    val READONLY = Scope("https://www.googleapis.com/auth/contacts.readonly")

    /**
     * Get your age range
     */
    val AGE_RANGE = Scope("https://www.googleapis.com/auth/profile.agerange.read")

    /**
     * Maps to no People field in getFields.
     */
    val LANGUAGE = Scope("https://www.googleapis.com/auth/profile.language.read")

    /**
     * Get a list of addresses associated with your Google Account
     */
    val ADDRESSES = Scope("https://www.googleapis.com/auth/user.addresses.read")

    /**
     * Get your date of birth
     */
    val BIRTHDAY = Scope("https://www.googleapis.com/auth/user.birthday.read")

    /**
     * Find any email addresses in your Google Account
     */
    val EMAILS = Scope("https://www.googleapis.com/auth/user.emails.read")

    /**
     * Find any phone numbers associated with your account.
     */
    val PHONE_NUMBER = Scope("https://www.googleapis.com/auth/user.phonenumbers.read")

    /**
     * Get your Google+ ID.
     */
    val PLUS_ME = Scope("https://www.googleapis.com/auth/plus.me")
}
