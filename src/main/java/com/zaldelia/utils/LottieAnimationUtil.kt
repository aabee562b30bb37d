package com.zaldelia.utils

import android.content.Context
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object LottieAnimationUtil {

    /**
     * Parses the Lottie JSON at jsonPath in the assets on the io thread and hands the composition
     * to subscriber on the main thread. Lottie keeps parsed assets in its composition cache, so a
     * second parse of the same path is served from there.
     */
    fun parserJsonAnim(context: Context, jsonPath: String, subscriber: OnParserSubscriber<LottieComposition>) {
        val appContext = context.applicationContext
        Observable.create<LottieComposition> { emitter ->
            val result = LottieCompositionFactory.fromAssetSync(appContext, jsonPath)
            val composition = result.value
            if (composition != null) {
                emitter.onNext(composition)
                emitter.onComplete()
            } else {
                emitter.onError(result.exception ?: IllegalStateException("Cannot parse $jsonPath"))
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }
}
