/*
 * Keeps a weight-ordered, rotating list of native ads and logs show and click events. scanNativeAd
 * gets ads from NativeListAdManager, which replace the list before mScanResult fires.
 * getHeadNativeAd and clickAd then take the head ad and move it to the tail, so ads cycle in
 * weight order.
 */
package com.zaldelia.ixtafen.custom.canvas.nativead

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.nativead.NativeAd
import com.ixtafen.nativead.NativeAdWrapAdapter
import com.zaldelia.ixtafen.custom.canvas.MainApplication
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.utils.PackageUtils
import com.fineboost.sdk.dataacqu.YFDataAgent
import java.util.ArrayList
import java.util.HashMap
import kotlin.random.Random

/**
 * Called with no arguments once mAdList holds the newest scan result, so it can read ads through
 * isExistAd and getHeadNativeAd.
 */
class NativeAdPresenter(private val mScanResult: () -> Unit) {

    private val mAdList = ArrayList<NativeAd>()


    companion object {
        @SuppressLint("StaticFieldLeak")
        private var mYfDataAgent: YFDataAgent? = null

        fun init() {
            if (mYfDataAgent == null) {
                mYfDataAgent = YFDataAgent.sharedInstance("YOUR_YF_DATA_APP_KEY")
            }

            NativeAd.setGlobalVariable("ixtafenAppId",
                MainApplication.appContext.getString(R.string.ixtafen_id))
            NativeAd.setGlobalVariable("area_id", "main")
            NativeAd.setGlobalVariable("channel",
                MainApplication.appContext.getString(R.string.store_channel))
        }

        fun initNativeData(activity: Activity) {
            val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): RecyclerView.ViewHolder {
                    val view = View(parent.context)
                    return object : RecyclerView.ViewHolder(view) {}
                }

                override fun getItemCount(): Int {
                    return 0
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

                }
            }
            NativeAdWrapAdapter.Builder(activity, adapter, 0)
                .create()
        }
    }

    private fun add(list: List<NativeAd>) {
        mAdList.clear()
        mAdList.addAll(list)
        // Descending by weight: weights 1, 5, 3 become 5, 3, 1; the sort is stable, so equal
        // weights keep fetch order.
        mAdList.sortWith { ad, ad1 -> ad1.weight.compareTo(ad.weight) }
    }

    private fun nativeAdEvent(evenId: String, nativeAd: NativeAd) {
        val map = HashMap<String, Any>()
        map["area_id"] = "main"
        map["abtest"] = "list_block"
        map["app_id"] = MainApplication.appContext.getString(R.string.ixtafen_id)
        map["ad_material_type"] = nativeAd.materialType
        map["ad_material_id"] = nativeAd.materialId
        map["ad_group_id"] = nativeAd.groupId
        map["ad_id"] = nativeAd.adId
        // Safe call: if init never ran, the agent is null and the event is dropped.
        mYfDataAgent?.event(evenId, map)
    }

    internal fun scanNativeAdResult(list: List<NativeAd>) {
        add(list)
        mScanResult()
    }

    /**
     * Passes the clicked ad's pkg to PackageUtils.rateGoogleStore and logs the click, then returns
     * the next head ad as a replacement, logged as shown; on an empty list it returns the clicked
     * ad.
     */
    fun clickAd(context: Context, adBean: NativeAd): NativeAd {
        PackageUtils.rateGoogleStore(context, adBean.pkg)
        nativeAdEvent("ad_click", adBean)
        if (mAdList.isNotEmpty()) {
            val ad = mAdList.removeAt(0)
            // Inserting at size appends, so ads A, B, C become B, C, A.
            mAdList.add(mAdList.size, ad)
            nativeAdEvent("ad_show", ad)
            return ad
        }
        return adBean
    }

    fun getHeadNativeAd(): NativeAd {
        // Throws on an empty list, so callers need isExistAd to be true first.
        val ad = mAdList.removeAt(0)
        mAdList.add(ad)
        nativeAdEvent("ad_show", ad)
        return ad
    }

    fun isExistAd(): Boolean {
        return mAdList.isNotEmpty()
    }

    /**
     * End is exclusive: with 2 and 7, nextFloat in [0,1) times 5 truncates to 0..4, giving 2..6;
     * equal bounds return the start.
     */
    fun randomPosition(randomStart: Int, randomEnd: Int) =
        randomStart + (Random.nextFloat() * (randomEnd - randomStart)).toInt()

    fun scanNativeAd(context: Context) {
        // May fire now or later from the manager's timer.
        NativeListAdManager.INSTANCE.startScanAd(context) { list ->
            scanNativeAdResult(list)
        }
    }
}
