/*
 * Runs a dirty-word check over a list of strings through an RxJava-based Rs object and reports the
 * outcome through callbacks.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import com.zaldelia.ixtafen.custom.canvas.MainApplication
import com.zaldelia.utils.rxjava.RxJavaCreate
import com.zaldelia.utils.toEach
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import me.solvino.dirtywords.lib.DirtyWordsFactory

object ContentUtil {

    /**
     * Returns right after constructing Rs. onSubscribe receives the Disposable so the caller can
     * cancel, and checkEnd receives the result.
     */
    fun checkDirty(
        content: List<String>,
        onSubscribe: (Disposable) -> Unit,
        checkEnd: (Boolean) -> Unit
    ) {
        class Rs : RxJavaCreate<Boolean>() {

            override fun onNext(t: Boolean) {
                super.onNext(t)
                checkEnd(t)
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                onSubscribe.invoke(d)
            }

            /**
             * result is overwritten by each contains call that toEach makes, and its negation is
             * emitted, so true means the last check found nothing. If no check runs, true is
             * emitted.
             */
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                val dirty = DirtyWordsFactory.createDefault(MainApplication.appContext)
                var result = false
                content.toEach {
                    result = dirty.contains(it, 0)
                    result
                }
                emitter.onNext(!result)
                emitter.onComplete()
            }
        }

        Rs()
    }
}
