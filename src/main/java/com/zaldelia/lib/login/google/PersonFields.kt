package com.zaldelia.lib.login.google

import com.google.android.gms.common.api.Scope

/**
 * Field names for the People API request mask. They are sent verbatim, joined by commas, so each
 * must keep the person. prefix and its exact case.
 */
object PersonFields {

    /**
     * Additional profile data for your app.
     */
    const val USER_DEFINED = "person.userDefined"

    /**
     * Additional information about the person represented by this Person resource.
     */
    const val MERA_DATA = "person.metadata"

    /**
     * Addresses for the person represented by this Person resource.
     */
    const val ADDRESSES = "person.addresses"

    /**
     * Age ranges for the person represented by this Person resource.
     */
    const val AGE_RANGES = "person.ageRanges"

    /**
     * A person's biographies.
     */
    const val BIOGRAPHIES = "person.biographies"

    /**
     * A person's birthdays.
     */
    const val BIRTHDAYS = "person.birthdays"

    /**
     * A person's bragging rights.
     */
    const val BRAGGING_RIGHTS = "person.braggingRights"

    /**
     * The person's cover photo.
     */
    const val COVER_PHOTOS = "person.coverPhotos"

    /**
     * A person's email addresses.
     */
    const val EMAIL_ADDRESSES = "person.emailAddresses"

    /**
     * A person's events.
     */
    const val EVENTS = "person.events"

    /**
     * A person's genders.
     */
    const val GENDERS = "person.genders"

    /**
     * The person’s instant messaging clients.
     */
    const val IM_CLIENTS = "person.imClients"

    /**
     * A person's interests.
     */
    const val INTERESTS = "person.interests"

    /**
     * A person's locale preferences.
     */
    const val LOCALES = "person.locales"

    /**
     * The person's read-only profile memberships associated with other profiles.
     */
    const val MEMBER_SHIPS = "person.memberships"

    /**
     * A person's names.
     */
    const val NAMES = "person.names"

    /**
     * A person's nicknames.
     */
    const val NICK_NAMES = "person.nicknames"

    /**
     * A person's occupations.
     */
    const val OCCUPATIONS = "person.occupations"

    /**
     * A person's past or current organizations.
     */
    const val ORGANIZATIONS = "person.organizations"

    /**
     * A person's read-only photos.
     */
    const val PHOTOS = "person.photos"

    /**
     * A person's phone numbers.
     */
    const val PHOTO_NUMBERS = "person.phoneNumbers"

    /**
     * The person's relationships to other people.
     */
    const val RELATIONS = "person.relations"

    /**
     * A person's relationship interests.
     */
    const val RELATION_SHIP_INTERESTS = "person.relationshipInterests"

    /**
     * A person's relationship statuses.
     */
    const val RELATION_SHIP_STATUSES = "person.relationshipStatuses"

    /**
     * The user's locations/residences.
     */
    const val RESIDENCES = "person.residences"

    /**
     * The person's Internet calling addresses.
     */
    const val SIP_ADDRESSES = "person.sipAddresses"

    /**
     * A person's skills.
     */
    const val SKILLS = "person.skills"

    /**
     * A person's tag lines.
     */
    const val TAG_LINES = "person.taglines"

    /**
     * The person's websites.
     */
    const val URLS = "person.urls"

    /**
     * Gets person fields required by granted scopes.
     */
    fun getFields(scope: Scope): List<String> {
        // Matched by URI string, so any Scope with the same URI maps the same way.
        val scopeUri = scope.scopeUri
        // Scopes without a People field, unknown ones included, return an empty list and add
        // nothing to the mask.
        when (scopeUri) {
            GooglePermission.PROFILE.scopeUri -> {
                return emptyList()
            }
            GooglePermission.EMAIL.scopeUri -> {
                return emptyList()
            }
            GooglePermission.CONTACTS.scopeUri -> {
                return emptyList()
            }
            GooglePermission.READONLY.scopeUri -> {
                return emptyList()
            }
            GooglePermission.AGE_RANGE.scopeUri -> {
                // Returned lists are fresh each call, since the caller only reads them into its
                // own list.
                return mutableListOf(AGE_RANGES)
            }
            GooglePermission.LANGUAGE.scopeUri -> {
                return emptyList()
            }
            GooglePermission.BIRTHDAY.scopeUri -> {
                // Needed for the birthday parsing in GoogleAdditionalDetailsTask.onPostExecute.
                return mutableListOf(BIRTHDAYS)
            }
            GooglePermission.EMAILS.scopeUri -> {
                return emptyList()
            }
            GooglePermission.PHONE_NUMBER.scopeUri -> {
                return mutableListOf(PHOTO_NUMBERS)
            }
            GooglePermission.ADDRESSES.scopeUri -> {
                // One scope maps to three fields, so callers must not assume one field per scope.
                return mutableListOf(ADDRESSES, EMAIL_ADDRESSES, SIP_ADDRESSES)
            }
            else -> {
                return emptyList()
            }
        }
    }
}
