/*
 * Exposes one shared billing helper, created lazily from the application context on the first
 * googleBilling() call. Building it sets up a purchase verifier with a maximum verify time of 10
 * and sends every purchase update to that verifier. The helper offers the weekly, monthly and
 * yearly subscription ids and no in-app product ids.
 */
package com.zaldelia.ixtafen.custom.canvas.google

import android.content.Context
import com.zaldelia.ixtafen.custom.canvas.MainApplication
import com.zaldelia.google.bilinig2.GoogleBillingHelper2
import com.yifants.sdk.purchase.GooglePurchase
import com.yifants.sdk.purchase.VerifyPurchaseUtil

class GoogleBillingUtil{
    companion object{

        private val mGoogleBilling :GoogleBilling by lazy {
            GoogleBilling(MainApplication.appContext )
        }

        fun  googleBilling():GoogleBilling{
            return  mGoogleBilling
        }
        const val SUBS_WEEKLY_ID = "weekly"
        const val SUBS_MONTHLY_ID = "monthly"
        const val SUBS_YEARLY_ID = "yearly"
    }

    class GoogleBilling(context: Context):GoogleBillingHelper2(context) {
        init{
            val verifyPurchaseUtil =
                VerifyPurchaseUtil.getInstance()
                    .setMaxVerifyTime(10)
                    .setOnVerifyPurchaseListener(object:VerifyPurchaseUtil.OnVerifyPurchaseListener{
                        override fun onVerifyFinish(purchase: GooglePurchase?) {

                        }

                        override fun onVerifyError(errorCode: Int, purchase: GooglePurchase?) {

                        }

                    })
                    .build(context)

            // Passes each update's result code and purchase list on to the verifier and ignores
            // the second callback argument.
            setPurchasesUpdated { code, _, purchases ->
                verifyPurchaseUtil.verifyPurchase(code, purchases)
            }
        }

        override fun setInAppId(): List<String> = mutableListOf()
        override fun setSubId(): List<String> = mutableListOf(SUBS_WEEKLY_ID, SUBS_MONTHLY_ID, SUBS_YEARLY_ID)
    }
}
