/*
 * Shows a list of FollowerBean rows for the uid passed in through the intent, and lets the user
 * change follow state on each row. The presenter holds the list, the uid and the isMe flag, and it
 * reports back through requestFollowerSuccess and requestFollowerStateResult. The list loads on
 * start, on pull-to-refresh, from the retry button, and when a login-end event reports success. A
 * follow change first animates the row, then posts the change; if the request fails, the row is
 * animated back once the result dialog closes. setUid must be called before the first
 * requestFollower.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.follow

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.model.FollowerBean
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.DefaultTipDialog
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseActivity
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class FollowerActivity : RxBaseActivity<FollowerPresenter>(), FollowerViewImpl {

    companion object {

        /**
         * The extra key "uid" must match the key read in onInitData, which asserts it is non-null,
         * so starting this activity without that extra throws.
         */
        fun open(context: Context, uid: String) {
            val intent = create(context.packageName, FollowerActivity::class.java.name)
            intent.putExtra("uid", uid)
            context.startActivity(intent)
        }
    }

    /**
     * Lazy, so the first access has to come after the layout is set; callers use safe calls
     * because the lookup can yield null.
     */
    private val mSrl: SmartRefreshLayout? by lazy {
        findViewById<SmartRefreshLayout>(R.id.srl)
    }

    /**
     * Set in onInitView; requestFollowerSuccess force-unwraps it, so a load result must not arrive
     * before the view is initialised.
     */
    private var mAdapterFollower: BaseAdapter2<FollowerBean>? = null

    // "1019": user info request finished, "1020": logged out
    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        // The filter passes only login-end and logout events, and bindLifecycle ties the
        // subscription to this activity; errors are only printed.
        RxBus.RxBusHelper.create()
            .tObservable2(RxBusEvent::class.java)
            .filter { t ->
                return@filter t.event == EventConstant.MSG_LOGIN_END || t.event == EventConstant.MSG_LOGIN_LOGOUT
            }
            .compose(bindLifecycle())
            .subscribe({ t ->
                when(t.event) {
                    // The payload is cast to Boolean, so a login-end event carrying any other type
                    // fails here.
                    EventConstant.MSG_LOGIN_END -> onEndRequestUserInfo(t.data as Boolean)

                    EventConstant.MSG_LOGIN_LOGOUT -> onLogOut()
                }
            }, { t -> t.printStackTrace() })
    }

    /**
     * findViewHolderForLayoutPosition gives no holder for rows that are not laid out, so
     * off-screen rows are skipped. The Boolean from clickFollow, which is false while an animation
     * runs, is ignored.
     */
    fun fixViewHolderFollowerState(position: Int, isFollow: Boolean) {
        val holder = findViewById<RecyclerView>(R.id.rv_follower).findViewHolderForLayoutPosition(position)
        if(holder is FollowerHolder) {
            holder.clickFollow(isFollow)
        }
    }

    private fun onEndRequestUserInfo(result: Boolean) {
        // Events can arrive after the activity is destroyed, so the handler stops before touching
        // the presenter.
        if(AssertUtil.activityDestroy(mContext)) return

        if(result) {
            // A reload happens only when the user-info request succeeded.
            mPresenter?.requestFollower()
        }
    }

    private fun onLogOut() {
        if(AssertUtil.activityDestroy(mContext)) return

        mPresenter?.clearFollowers()
    }

    /**
     * The top button confirms the unfollow; the bottom button only closes the dialog, since
     * hasClose returns false.
     */
    fun showCancelWarnDialog(position: Int, uid: String) {
        DefaultTipDialog.open(mContext, object : DefaultTipDialog.OnDefaultTipDialogListener {
            override val icon: Int get() {
                return R.drawable.img_log_out_warning
            }

            override val title: String get() {
                return mContext.getString(R.string.cc_cancel_follow)
            }

            override val content: String get() {
                return mContext.getString(R.string.cc_cancel_follow_tip)
            }

            override val topButtonContent: String get() {
                return mContext.getString(R.string.cc_really)
            }

            override val bottomButtonContent: String get() {
                return mContext.getString(R.string.cc_cancel)
            }

            override fun onClickTopButton() {
                // The row is switched to the unfollowed look before the request is sent. If the
                // request fails, requestFollowerStateResult animates it back to the followed look.
                fixViewHolderFollowerState(position, false)
                mPresenter!!.postFollowState(false, uid, position)
            }

            override fun hasClose(): Boolean {
                return false
            }
        })
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun getLayoutId(): Int {
        WindowUtil.setSystemMenuTransparent(window, 0, true)
        // Phones are locked to portrait and tablets keep free rotation; the window flag is set in
        // the same call that supplies the layout.
        if(!ScreenUtils.isPad()) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        return R.layout.activity_follower
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // The non-null assertion throws if the activity was started without the "uid" extra.
        val uid = intent.getStringExtra("uid")!!
        // The uid must be set before requestFollower, which runs right after.
        mPresenter!!.setUid(uid)
        mPresenter!!.requestFollower()
    }

    override fun onInitListener() {
        super.onInitListener()
        findViewById<View>(R.id.iv_close).setOnClickListener { this.finish() }

        mSrl?.setOnRefreshListener { mPresenter!!.requestFollower() }

        // Retry hides the error image and button and shows the loader with loading text;
        // requestFollowerSuccess hides the loader again when the result comes back.
        findViewById<View>(R.id.tv_btn).setOnClickListener {
            it.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE

            val tv_tip = findViewById<AppCompatTextView>(R.id.tv_tip)
            tv_tip.text = getString(R.string.cc_loading)
            tv_tip.visibility = View.VISIBLE
            mPresenter!!.requestFollower()
        }

        bindRxBusEvent()
    }

    override fun onInitView() {
        super.onInitView()
        // The adapter gets the presenter's followers collection, and later loads only call
        // notifyDataSetChanged on it.
        mAdapterFollower = FollowerAdapter(this, mPresenter!!.followers)
        findViewById<RecyclerView>(R.id.rv_follower).run {
            adapter = mAdapterFollower
            layoutManager = LinearLayoutManager(mContext)
        }
    }

    override fun requestFollowerStateResult(result: Boolean, isFollow: Boolean, position: Int) {
        // Message choice: success and follow gives follow-success; success and unfollow gives
        // follow-cancel; any failure gives control-fail. Only on failure does a listener revert
        // the row to !isFollow when the dialog closes. For example, a failed unfollow
        // (isFollow=false) animates the row back to followed.
        CompleteDialog.open(mContext, result,
            if(result) {
                if(isFollow) R.string.cc_follow_success
                else R.string.cc_follow_cancel } else R.string.cc_control_fail,
            if(result) null else object : CompleteDialog.OnCompleteDialogListener {
                override fun onDismiss(dismissByButton: Boolean) {
                    fixViewHolderFollowerState(position, !isFollow)
                }
            }
        )
        // Only a successful change broadcasts the user refresh event, with a bare Any() as
        // payload.
        if(result) RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_REFRESH_USER_UP, Any()))
    }

    override fun requestFollowerSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        // The refresh spinner and the loader are stopped on every outcome; the tip container shows
        // only when the list is empty.
        mSrl?.finishRefresh()
        val isEmpty = mPresenter!!.followers.isEmpty()

        findViewById<View>(R.id.c_loading).visibility = View.GONE

        findViewById<View>(R.id.ll_tip).visibility = if(isEmpty) View.VISIBLE else View.GONE

        // On success the rows are redrawn and retry is hidden. An empty list shows the image plus
        // a message: the "no following" string when isMe, the generic empty string otherwise.
        if(result) {
            mAdapterFollower!!.notifyDataSetChanged()
            findViewById<View>(R.id.tv_btn).visibility = View.GONE

            val tv_tip = findViewById<AppCompatTextView>(R.id.tv_tip)
            tv_tip.visibility = if(isEmpty) View.VISIBLE else View.GONE
            if(isEmpty)
                tv_tip.text = getString(
                    if(mPresenter!!.isMe) R.string.cc_my_no_following
                    else R.string.cc_empty)

            if(isEmpty) {
                findViewById<AppCompatImageView>(R.id.iv_tip).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_no_follow)
                }
            }
        } else {
            // On failure with rows already present, the old rows stay and no tip is shown. With an
            // empty list, retry appears, and repCode -2 selects cc_not_net; every other code
            // selects cc_request_data_fail.
            if(isEmpty) {
                findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE

                val tv_tip = findViewById<AppCompatTextView>(R.id.tv_tip)
                tv_tip.visibility = View.VISIBLE
                tv_tip.text = getString(
                    if (repCode == -2) R.string.cc_not_net else R.string.cc_request_data_fail
                )
                findViewById<AppCompatImageView>(R.id.iv_tip).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_request_fail)
                }
            }
        }
    }

    override fun createPresenter(): FollowerPresenter {
        return FollowerPresenter()
    }

    /**
     * An inner class, so each row reads the activity's mPresenter and mContext directly.
     */
    inner class FollowerHolder(
        private val onItemClickListener : OnItemClickListener<FollowerBean>,
        private val followListener : OnItemClickListener<FollowerBean>,
        group: ViewGroup,
        i: Int
    ) : BaseAdapter2.VHolder<FollowerBean>(group, i) {

        private val iv_head = itemView.findViewById<AppCompatImageView>(R.id.iv_head)
        private val tv_name = itemView.findViewById<AppCompatTextView>(R.id.tv_name)
        private val tv_content = itemView.findViewById<AppCompatTextView>(R.id.tv_content)
        private val rl_follow = itemView.findViewById<View>(R.id.rl_follow)

        private val view_active_bg = itemView.findViewById<View>(R.id.view_active_bg)
        private val view_no_active_bg = itemView.findViewById<View>(R.id.view_no_active_bg)
        private val iv_no_active_state = itemView.findViewById<AppCompatImageView>(R.id.iv_no_active_state)
        private val iv_active_state = itemView.findViewById<AppCompatImageView>(R.id.iv_active_state)

        /**
         * Swaps state with no animation: one background-and-icon pair is VISIBLE and the other
         * INVISIBLE, which keeps its layout space.
         */
        fun changeFollowState(isFollower: Boolean) {
            view_no_active_bg.setVisibility(if (isFollower) View.INVISIBLE else View.VISIBLE)
            iv_no_active_state.setVisibility(if (isFollower) View.INVISIBLE else View.VISIBLE)

            view_active_bg.setVisibility(if (isFollower) View.VISIBLE else View.INVISIBLE)
            iv_active_state.setVisibility(if (isFollower) View.VISIBLE else View.INVISIBLE)
        }

        /**
         * Returns false and does nothing while view_active_bg is still animating, so repeated taps
         * are dropped. All four views are first made visible so both states can cross-fade. With
         * isFollow=true, the active background fades in, the inactive one fades out, the inactive
         * icon exits at the bottom and the active icon enters from the top. When the active icon's
         * animation ends, changeFollowState(true) hides the inactive pair.
         */
        fun clickFollow(isFollow: Boolean): Boolean {
            if(animationRunning(view_active_bg)) return false

            view_no_active_bg.visibility = View.VISIBLE
            iv_no_active_state.visibility = View.VISIBLE

            view_active_bg.visibility = View.VISIBLE
            iv_active_state.visibility = View.VISIBLE

            view_active_bg.startAnimation(AnimationUtils.loadAnimation(mContext,
                if(isFollow) R.anim.alpha_enter_anim else R.anim.alpha_exit_anim))
            view_no_active_bg.startAnimation(AnimationUtils.loadAnimation(mContext,
                if(isFollow) R.anim.alpha_exit_anim else R.anim.alpha_enter_anim))

            iv_no_active_state.startAnimation(
                AnimationUtils.loadAnimation(mContext
                    , if(isFollow) R.anim.exit_from_bottom else R.anim.enter_from_bottom
                )
            )

            val animation = AnimationUtils.loadAnimation(mContext,
                if(isFollow) R.anim.enter_from_top else R.anim.exit_to_top)
            animation.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    changeFollowState(isFollow)
                }
            })
            iv_active_state.startAnimation(animation)
            return true
        }

        override fun dispatchData(t: FollowerBean) {
            // Avatar, name and bio are set; an empty or null bio shows the placeholder string.
            GlideAppUtil.loadCircle(iv_head.context, NetConfig.getAvatarUrl(t.uid), iv_head, null, R.drawable.ic_head_small)
            tv_name.text = t.name
            tv_content.text = if(TextUtils.isEmpty(t.bio)) iv_head.context.getString(R.string.cc_user_description_empty) else t.bio

            // adapterPosition is read when the click happens, not at bind time, so it matches the
            // row's current position.
            itemView.setOnClickListener { onItemClickListener.onClick(t, adapterPosition) }
            // The follow control is shown, and its click handler set, only when the presenter's
            // isMe is true.
            rl_follow.setVisibility(if (mPresenter!!.isMe) View.VISIBLE else View.INVISIBLE)

            val isMe = mPresenter!!.isMe
            if(isMe) {
                rl_follow.setOnClickListener { followListener.onClick(t, adapterPosition) }
            }

            // The starting look comes from the presenter's containsKey on this uid; if the
            // presenter is null, the row shows as not followed.
            changeFollowState(mPresenter?.containsKey(t.uid) ?: false)
        }
    }
}
