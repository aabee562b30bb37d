/*
 * Runs Google sign-in and then signs in to Firebase with the Google ID token, reporting each stage
 * to an OnGoogleLoginListener. Calls must go in this order: login saves the listener and the scope
 * flag, builds a GoogleSignInClient and launches its sign-in intent; the host activity then
 * forwards its result to activityResult. From there handleSignInGoogleResult passes a signed-in
 * account to firebaseAuthWithGoogle. That method either reports basic account fields or starts
 * GoogleAdditionalDetailsTask to query the People API for fields derived from the granted scopes.
 * The listener, scope flag and client are shared between these calls and are replaced on each
 * login.
 */
package com.zaldelia.lib.login.google

import android.accounts.Account
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.zaldelia.lib.login.google.imp.OnGoogleLoginListener
import com.zaldelia.lib.login.google.model.GoogleUserBean
import com.zaldelia.lib.login.model.BirthdayBean
import com.zaldelia.lib.login.task.SingleTask
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.people.v1.People
import com.google.api.services.people.v1.model.Person
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.safedk.android.utils.Logger

class Google {

    private val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Set only by login; until then every callback is skipped through the safe calls.
     */
    private var mGoogleLoginListener: OnGoogleLoginListener? = null
    /**
     * True only when login's scope supplier returned a non-empty list. It decides both whether
     * extra scopes are requested and whether the People lookup runs.
     */
    private var isRequestScopes = false
    /**
     * Created by reallyLogin or logOutCompat; logOut does nothing while it is null.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null

    /**
     * Reports the Google login as successful before Firebase answers, so a later Firebase failure
     * still ends with onRequestInfoEnd(false). The completion listener is tied to the activity.
     */
    private fun firebaseAuthWithGoogle(activity: Activity, acct: GoogleSignInAccount) {
        val idToken = acct.idToken
        val credential: AuthCredential = GoogleAuthProvider.getCredential(idToken, null)

        mGoogleLoginListener?.onGoogleLoginResultNoInfo(true, "msg: account name =  ${acct.account?.name}")
        mGoogleLoginListener?.onRequestInfoStart()
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        // With no extra scopes, the fields from the sign-in account itself end the
                        // flow.
                        if (!isRequestScopes) {
                            val normalInfo = getNormalInfo(acct)
                            mGoogleLoginListener?.onRequestInfoEnd(true, normalInfo, "isRequestScopes is false")
                            return@addOnCompleteListener
                        }
                        // add personField list
                        val permissions: MutableList<String> = ArrayList()
                        // Scopes map to People fields through PersonFields. For example, granted
                        // BIRTHDAY and ADDRESSES give person.birthdays, person.addresses,
                        // person.emailAddresses and person.sipAddresses. Scopes without a mapping
                        // add nothing, and duplicates are not removed.
                        for (scope in acct.grantedScopes) {
                            permissions.addAll(PersonFields.getFields(scope))
                        }
                        // The task's onPostExecute, not this method, delivers the final
                        // onRequestInfoEnd.
                        GoogleAdditionalDetailsTask(activity, acct, permissions, mGoogleLoginListener).execute()
                    } else {
                        mGoogleLoginListener?.onRequestInfoEnd(false, null, "task.isSuccessful false ${task.exception?.message}")
                    }
                }
    }

    private fun getNormalInfo(account: GoogleSignInAccount): GoogleUserBean {
        return GoogleUserBean().apply {
            email = account.email
            name = account.displayName
            picture = account.photoUrl?.toString()
        }
    }

    /**
     * The message is built before the try so the failure report carries the task's exception text.
     * An unsuccessful task, a null account or an ApiException all fall through to both failure
     * callbacks.
     */
    private fun handleSignInGoogleResult(activity: Activity, completedTask: Task<GoogleSignInAccount>) {
        val msg = "completedTask.isSuccessful = ${completedTask.isSuccessful}   ${completedTask.exception?.message}"
        // Google Sign In was successful, authenticate with Firebase
        try {
            if (completedTask.isSuccessful) {
                val account = completedTask.getResult(ApiException::class.java)
                if (account != null) {
                    firebaseAuthWithGoogle(activity, account)
                    return
                }
            }
        } catch (e: ApiException) {
            e.message
        }
        mGoogleLoginListener?.onGoogleLoginResultNoInfo(false, msg)
        mGoogleLoginListener?.onRequestInfoEnd(false, null, msg)
    }

    /**
     * The ID token requested here is what firebaseAuthWithGoogle exchanges with Firebase. Extra
     * scopes are added only if login has already set isRequestScopes.
     */
    private fun reallyLogin(activity: Activity, google_client_id: String, scopes: List<Scope>?) {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).run {
            requestIdToken(google_client_id)
            requestServerAuthCode(google_client_id)
            requestProfile()
            requestEmail()
            if (isRequestScopes && scopes != null) {
                for (scope in scopes) {
                    requestScopes(scope)
                }
            }
            build()
        }
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso).apply {
            // The sign-in UI's result comes back through the host activity's onActivityResult with
            // RC_SIGN_IN, which must be handed to activityResult.
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, signInIntent, RC_SIGN_IN)
        }
    }

    /**
     * Returns true when the request code was consumed here, and false so the caller can handle its
     * other request codes.
     */
    fun activityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent): Boolean {
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInGoogleResult(activity, task)
            return true
        }
        return false
    }

    /**
     * Checks only the last signed-in account that GoogleSignIn returns and whether its ID token is
     * non-empty.
     */
    fun isLoginValid(context: Context): Boolean {
        val getLastSignedInAccount = GoogleSignIn.getLastSignedInAccount(context)

        return if (getLastSignedInAccount == null || TextUtils.isEmpty(getLastSignedInAccount.idToken)) {
            false
        } else {
            true
        }
    }

    /**
     * Signs out only if this instance has already built a client.
     */
    fun logOut() {
        //sign out
        mGoogleSignInClient?.signOut()
    }

    /**
     * Builds a client without extra scopes when none exists, so sign-out and access revocation
     * work even without a prior login on this instance.
     */
    fun logOutCompat(activity: Activity, google_client_id: String) {
        if (null == mGoogleSignInClient) {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).run {
                requestIdToken(google_client_id)
                requestServerAuthCode(google_client_id)
                requestProfile()
                requestEmail()
                build()
            }
            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso)
        }
        //sign out
        mGoogleSignInClient?.signOut()
        //revoke access
        val signOutTask = mGoogleSignInClient?.revokeAccess()
        signOutTask?.addOnCompleteListener {
        }
    }

    /**
     * The scope supplier is invoked once; a null supplier or an empty list leaves isRequestScopes
     * false.
     */
    fun login(activity: Activity, google_client_id: String, getRequestScopes: (() -> List<Scope>)? = null, listener: OnGoogleLoginListener) {
        val scopes = getRequestScopes?.invoke()
        isRequestScopes = scopes?.isNotEmpty()?:false
        mGoogleLoginListener = listener

        reallyLogin(activity, google_client_id, scopes)
    }

    /**
     * Fetches extra profile fields for the signed-in account and merges them with its basic
     * fields.
     */
    @SuppressLint("StaticFieldLeak")
    class GoogleAdditionalDetailsTask(context: Context, private val account: GoogleSignInAccount,
                                      private val permission: List<String>, private val listener: OnGoogleLoginListener?)
        : SingleTask<GoogleSignInAccount, Person?>() {
        /**
         * Only the package name is kept, not the context.
         */
        private val appPkName = context.packageName
        /**
         * The credential is bound to the account's email, with account type "com.google", and the
         * PROFILE scope.
         */
        private val credential = GoogleAccountCredential.usingOAuth2(context, setOf(Scopes.PROFILE)).apply {
            selectedAccount = Account(account.email, "com.google")
        }

        override fun doInBackground(params: GoogleSignInAccount?): Person? {
            return try {
                val peopleService: People = People.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                        .setApplicationName(appPkName)
                        .build()
                // List.toString gives "[a, b]"; removing the brackets and spaces gives "a,b", e.g.
                // "person.birthdays,person.addresses".
                val sb = permission.toString()
                        .replace("[", "")
                        .replace("]", "")
                        .replace(" ", "")


                // Requests the signed-in user's own person resource, limited to the listed fields.
                // Any exception is printed and turned into a null result.
                val person = peopleService.people()
                        .get("people/me")
                        .setRequestMaskIncludeField(sb)
                        .execute()
                person
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * The bean always holds the account's basic fields, and extras are added only when the
         * lookup returned a person. The listener is told success true in both cases.
         */
        override fun onPostExecute(result: Person?) {
            val bean = GoogleUserBean().apply {
                email = account.email
                name = account.displayName
                picture = account.photoUrl?.toString()
            }
            if (null != result) {
                // Only the first gender entry is used.
                if (result.genders != null && result.genders.size > 0) {
                    bean.gender = result.genders[0].value
                }
                if (result.birthdays != null && result.birthdays.size > 0) {
                    val date = result.birthdays[0].date
                    // A birthday without a date or a year is dropped entirely.
                    if (null != date && null != date.year) {
                        // For example, a date of year 1990, month 5, day 17 gives bornTime
                        // 1990/5/17.
                        bean.setBornTime(BirthdayBean())
                        bean.bornTime!!.year = date.year.toInt()
                        bean.bornTime!!.month = date.month.toInt()
                        bean.bornTime!!.day = date.day.toInt()
                    }
                }
            }
            // A null result appears as "null" in the message.
            listener?.onRequestInfoEnd(true, bean, "Msg: person obj = " + result.toString() + "   ")
        }
    }

    companion object {
        /**
         * activityResult matches on this code, so it must differ from the host activity's own
         * request codes.
         */
        private const val RC_SIGN_IN = 9537

        /**
         * Logs the call and starts the activity for result, skipping a null intent.
         */
        @JvmStatic
        fun safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity: Activity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
            // With a null intent nothing is launched, so no sign-in result or callback follows.
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
