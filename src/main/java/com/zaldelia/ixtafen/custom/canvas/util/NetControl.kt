/*
 * Sends authenticated requests to `cloudApi` and reports each outcome through an `end` callback
 * instead of returning a value. Every public call first runs `requestToken` to get a Firebase ID
 * token, then passes that token to the matching private `really…` method, which builds the
 * `cloudApi` request. Both the token step and the request step go through the same pipeline:
 * optional lifecycle binding from `rxViewer`, then `RxHelper.transformer()`, then `safeSubscribe`
 * with an `ObserverImp`. The object holds no state of its own; the only outside write is
 * `postFcmToken` saving the uploaded token into `SPConfig`.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.ResponseBean
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer
import com.google.firebase.auth.GetTokenResult
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import okhttp3.MultipartBody

object NetControl {

    /**
     * Carries one token outcome through the stream: on success `bean` is set and `result` is true;
     * on failure `bean` is null, `result` is false and `throwable` holds the cause.
     */
    class GetTokenResultBean(
        val bean: GetTokenResult?,
        val result: Boolean,
        val throwable: Throwable?
    )

    /**
     * `end` gets (true, token) on success, or (false, error message) on any failure, so its
     * second value is a token only when the first is true. `refresh` is passed to
     * getIdToken: true forces a new token from the server, false may return the cached one.
     */
    fun requestToken(
        refresh: Boolean = false, end: ((Boolean, token: String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        /**
         * Turns the Firebase Task callbacks into an Observable. Success and failure are both sent
         * as `onNext` items, so the observer's `onError` only sees errors raised elsewhere in the
         * pipeline. When no user is signed in, a failure bean with the message "firebaseUser is
         * null!" is emitted without calling `getIdToken`.
         */
        val observable = Observable.create(ObservableOnSubscribe<GetTokenResultBean> { ob ->
            LoginControl.getFirebaseUser()?.let { user ->
                user.getIdToken(refresh)
                    .addOnSuccessListener { x ->
                        ob.onNext(GetTokenResultBean(x, true, null))
                    }
                    .addOnFailureListener { x ->
                        ob.onNext(GetTokenResultBean(null, false, x))
                    }.addOnCompleteListener {
                        // The complete listener runs for both outcomes, so the stream is completed
                        // whether the token request succeeded or failed.
                        ob.onComplete()
                    }
            } ?: run {
                //没有登录的用户
                ob.onNext(GetTokenResultBean(null, false, Throwable("firebaseUser is null!")))
            }
        })
        /**
         * The lifecycle binding is added only when a viewer is given; without one the request is
         * not tied to any lifecycle.
         */
        val bound = rxViewer?.let {
            observable.compose(it.bindLifecycle())
        } ?: observable
        /**
         * `RxHelper.transformer()` is applied after the optional lifecycle binding, in both
         * branches.
         */
        bound.compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<GetTokenResultBean>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Errors that reach this point become (false, message), and the message can be
                    // null.
                    end(false, e.message)
                }

                override fun onNext(t: GetTokenResultBean) {
                    super.onNext(t)
                    // Unpacks the bean into the `end` contract, for example (true, the token
                    // string) on success, or (false, "firebaseUser is null!") when nobody is
                    // signed in.
                    end(t.result, if (t.result) t.bean?.token else t.throwable?.message)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // The caller's `onSubscribe` gets the disposable of the token request, so
                    // disposing it stops the token step.
                    onSubscribe?.invoke(d)
                }
            })
    }

    /**
     * 发评论
     */

    fun postComment(
        pid: String, name: String, comment: String, replyUid: String?, replyCid: String?, end: ((Boolean, String?, String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        // Runs in two steps: first the cached-or-fresh token (refresh false), then the comment
        // request. On token failure, `end` gets (false, null, token error message) and no request
        // is sent. The caller's `onSubscribe` is called once for the token stream and again for
        // the comment request, each time with that stream's own disposable.
        requestToken(false, { b, t ->
            if (!b) {
                end(false, null, t)
            } else {
                // `t!!` relies on a successful token result always carrying a non-null token
                // string.
                reallyPostComment(pid, name, comment, t!!, replyUid, replyCid, end, rxViewer,onSubscribe)
            }
        }, rxViewer, { onSubscribe?.invoke(it) })
    }

    private fun reallyPostComment(
        pid: String, name: String, comment: String, token: String, replyUid: String?, replyCid: String?, end: ((Boolean, String?, String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        // `replyUid` and `replyCid` are passed as given, including null when the comment is not a
        // reply.
        val observable = cloudApi.postComment(pid, token, name, comment, replyUid, replyCid)
        val bound = rxViewer?.let {
            observable.compose(it.bindLifecycle())
        } ?: observable
        bound.compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<ResponseBean<String>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    end(false, null, e.message)
                }

                override fun onNext(t: ResponseBean<String>) {
                    super.onNext(t)
                    // Only HTTP-style status 200 counts as success, and a null result is sent as
                    // "". For example, status 200 with a null result gives (true, "", message);
                    // status 500 gives (false, result or "", message).
                    end(t.status == 200, t.result ?: "", t.message)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    onSubscribe?.invoke(d)
                }
            })
    }

    /**
     * 删除评论
     */
    fun deleteComment(
        pid: String, cid: String, end: ((result: Boolean, cid: String?, msg: String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        // Same token-then-request chain as `postComment`. On token failure, the second argument of
        // `end` is null and the third is the token error message.
        requestToken(false, { b, t ->
            if (!b) {
                end(false, null, t)
            } else {
                reallyDeleteComment(pid, cid, t!!, end, rxViewer, onSubscribe)
            }
        }, rxViewer, { onSubscribe?.invoke(it) })
    }

    private fun reallyDeleteComment(
        pid: String, cid: String, token: String, end: ((result: Boolean, cid: String?, msg: String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        val observable = cloudApi.deleteComment(pid, cid, token)
        val bound = rxViewer?.let {
            observable.compose(rxViewer.bindLifecycle())
        } ?: observable
        bound.compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<ResponseBean<String>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // A transport or pipeline error reports a null second argument, the same as a
                    // token failure.
                    end(false, null, e.message)
                }

                override fun onNext(t: ResponseBean<String>) {
                    super.onNext(t)
                    // Success again means status exactly 200; any other status reports false but
                    // still passes the server's result and message.
                    end(t.status == 200, t.result ?: "", t.message)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    onSubscribe?.invoke(d)
                }
            })
    }

    /**
     * 删除作品
     */
    fun deleteWork(
        pid: String, end: ((result: Boolean, cid: String?, msg: String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        // Deletes by `pid` alone, using the same token-then-request chain and the same `end` shape
        // as `deleteComment`.
        requestToken(false, { b, t ->
            if (!b) {
                end(false, null, t)
            } else {
                reallyDeleteWork(pid, t!!, end, rxViewer, onSubscribe)
            }
        }, rxViewer, { onSubscribe?.invoke(it) })
    }

    private fun reallyDeleteWork(
        pid: String, token: String, end: ((result: Boolean, cid: String?, msg: String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        val observable = cloudApi.deleteWork(pid, token)
        val bound = rxViewer?.let {
            observable.compose(rxViewer.bindLifecycle())
        } ?: observable
        bound.compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<ResponseBean<String>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Errors give (false, null, message), matching the token-failure case in
                    // `deleteWork`.
                    end(false, null, e.message)
                }

                override fun onNext(t: ResponseBean<String>) {
                    super.onNext(t)
                    end(t.status == 200, t.result ?: "", t.message)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    onSubscribe?.invoke(d)
                }
            })
    }

    /**
     * 关注/取消关注
     */
    fun postFollowState(
        isFollow: Boolean, uid: String, end: ((result: Boolean, cid: String?, msg: String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        // Follows when `isFollow` is true and unfollows otherwise. Token failure reports (false,
        // null, message).
        requestToken(false, { b, t ->
            if (!b) {
                end(false, null, t)
            } else {
                reallyPostFollowState(isFollow, uid, t!!, end, rxViewer, onSubscribe)
            }
        }, rxViewer, { onSubscribe?.invoke(it) })
    }

    private fun reallyPostFollowState(
        isFollow: Boolean, uid: String, token: String, end: ((result: Boolean, cid: String?, msg: String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        // The flag only picks which endpoint is built; both return a `ResponseBean<String>`
        // stream, so the rest of the pipeline is shared.
        val observable = if (isFollow) {
            cloudApi.postFollow(uid, token)
        } else {
            cloudApi.deleteFollow(uid, token)
        }
        val bound = rxViewer?.let {
            observable.compose(rxViewer.bindLifecycle())
        } ?: observable
        bound.compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<ResponseBean<String>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Unlike the delete paths, an error here sends "" rather than null as the
                    // second argument. A caller that checks for null to detect failure must check
                    // the Boolean instead.
                    end(false, "", e.message)
                }

                override fun onNext(t: ResponseBean<String>) {
                    super.onNext(t)
                    end(t.status == 200, t.result ?: "", t.message)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    onSubscribe?.invoke(d)
                }
            })
    }

    /**
     * 收藏/取消收藏
     */
    fun postCollectState(
        isCollect: Boolean, pid: String, end: ((Boolean, Int, String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        // On token failure the count is 0 and the message is null, so the token error text does
        // not reach the caller here.
        requestToken(false, { b, t ->
            if (!b) {
                end(false, 0, null)
            } else {
                reallyPostCollectState(isCollect, pid, t!!, end, rxViewer, onSubscribe)
            }
        }, rxViewer, { onSubscribe?.invoke(it) })
    }

    private fun reallyPostCollectState(
        isCollect: Boolean, pid: String, token: String, end: ((Boolean, Int, String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        // True calls `postStar`, false calls `deleteStar`. Both return an Int result, passed
        // through as the second `end` argument.
        val observable = if (isCollect) {
            cloudApi.postStar(pid, token)
        } else {
            cloudApi.deleteStar(pid, token)
        }
        val bound = rxViewer?.let {
            observable.compose(rxViewer.bindLifecycle())
        } ?: observable
        bound.compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<ResponseBean<Int>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Errors report a count of 0 with the error message.
                    end(false, 0, e.message)
                }

                override fun onNext(t: ResponseBean<Int>) {
                    super.onNext(t)
                    // A null Int result is replaced by 0, so 0 can mean either "zero" or "no value
                    // returned".
                    end(t.status == 200, t.result ?: 0, t.message)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    onSubscribe?.invoke(d)
                }
            })
    }

    /**
     * 屏蔽/取消屏蔽
     */
    fun postBlockState(
        isBlock: Boolean, uid: String, end: ((Boolean, String?, String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        // Blocks when `isBlock` is true and unblocks otherwise. Token failure reports (false,
        // null, message).
        requestToken(false, { b, t ->
            if (!b) {
                end(false, null, t)
            } else {
                reallyPostBlockState(isBlock, uid, t!!, end, rxViewer, onSubscribe)
            }
        }, rxViewer, { onSubscribe?.invoke(it) })
    }

    private fun reallyPostBlockState(
        isBlock: Boolean, uid: String, token: String, end: ((Boolean, String?, String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        val observable = if (isBlock) {
            cloudApi.postBlock(uid, token)
        } else {
            cloudApi.deleteBlock(uid, token)
        }
        val bound = rxViewer?.let {
            observable.compose(rxViewer.bindLifecycle())
        } ?: observable
        bound.compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<ResponseBean<String>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Errors pass "" as the second argument, the same as the follow path.
                    end(false, "", e.message)
                }

                override fun onNext(t: ResponseBean<String>) {
                    super.onNext(t)
                    end(t.status == 200, t.result ?: "", t.message)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    onSubscribe?.invoke(d)
                }
            })
    }

    /**
     * 点赞/取消点赞
     */
    fun postLikeState(
        isLike: Boolean, pid: String, end: ((Boolean, Int, String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        // Works like `postCollectState`: on token failure the caller gets (false, 0, null) and the
        // token error text is dropped.
        requestToken(false, { b, t ->
            if (!b) {
                end(false, 0, null)
            } else {
                reallyPostLikeState(isLike, pid, t!!, end, rxViewer, onSubscribe)
            }
        }, rxViewer, { onSubscribe?.invoke(it) })
    }

    private fun reallyPostLikeState(
        isLike: Boolean, pid: String, token: String, end: ((Boolean, Int, String?) -> Unit),
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        // True calls `postLike`, false calls `deleteLike`. The Int result from either endpoint
        // goes to `end`.
        val observable = if (isLike) {
            cloudApi.postLike(pid, token)
        } else {
            cloudApi.deleteLike(pid, token)
        }
        val bound = rxViewer?.let {
            observable.compose(it.bindLifecycle())
        } ?: observable
        bound.compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<ResponseBean<Int>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    end(false, 0, e.message)
                }

                override fun onNext(t: ResponseBean<Int>) {
                    super.onNext(t)
                    // Status 200 means success, and a missing count becomes 0.
                    end(t.status == 200, t.result ?: 0, t.message)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    onSubscribe?.invoke(d)
                }
            })
    }

    /**
    上传fcmToken
     */
    fun postFcmToken(
        fcmToken: String, end: ((Boolean, String?) -> Unit)? = null,
        rxViewer: BaseRxViewer? = null,
        onSubscribe: ((d: Disposable) -> Unit)? = null
    ) {
        // The token step and the upload are nested in one lambda rather than split into a private
        // method. `end` is optional, so every call to it is null-safe and results can be ignored.
        requestToken(false, { b, token ->
            if (b) {
                // Builds a multipart form with the single field "fcmToken", sent through
                // `putUserProfile` using the ID token.
                val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                multipartBuilder.addFormDataPart("fcmToken", fcmToken)
                val observable = cloudApi.putUserProfile(token!!, multipartBuilder.build())
                val bound = rxViewer?.let {
                    observable.compose(it.bindLifecycle())
                } ?: observable
                bound.compose(RxHelper.transformer())
                    .safeSubscribe(object : ObserverImp<ResponseBean<String>>() {
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            end?.invoke(false, e.message)
                        }

                        override fun onNext(t: ResponseBean<String>) {
                            super.onNext(t)
                            val result = t.status == 200
                            if (result) {
                                // The stored value is updated only after status 200, so a failed
                                // upload leaves the previous saved token in place.
                                SPConfig.GET_FCM_TOKEN.value = fcmToken
                            }
                            // Unlike the other methods, the second argument here is the server's
                            // result (possibly null), not the message.
                            end?.invoke(result, t.result)
                        }

                        override fun onSubscribe(d: Disposable) {
                            super.onSubscribe(d)
                            onSubscribe?.invoke(d)
                        }
                    })

            } else {
                // Token failure is reported with the fixed text "requestToken is  false", and the
                // token error message is not passed on.
                end?.invoke(false, "requestToken is  " + b)
            }
        }, rxViewer, { onSubscribe?.invoke(it) })
    }



}
