/*
 * Shows the followings list of the uid passed in the intent, and switches between loading, empty,
 * failure and list states around a RecyclerView. The presenter owns the followings list and
 * answers isMe and containsKey; the activity renders from them and gets results back through
 * requestFollowingSuccess and requestFollowerStateResult. RxBus login events reload the list or
 * clear it. Unfollowing asks for confirmation, flips the row at once and then posts the change; if
 * that fails, dismissing the result dialog flips the row back.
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
import com.zaldelia.ixtafen.custom.canvas.model.FollowingBean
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

class FollowingActivity : RxBaseActivity<FollowingPresenter>(), FollowingViewImpl {

    /**
     * Looked up lazily on first use and nullable, so every call on it goes through a safe call.
     */
    private val mSrl: SmartRefreshLayout? by lazy {
        findViewById(R.id.srl)
    }

    /**
     * Assigned in onInitView; requestFollowingSuccess dereferences it with !!, so results must not
     * arrive before onInitView has run.
     */
    private var mAdapterFollowing: BaseAdapter2<FollowingBean>? = null

    override fun createPresenter(): FollowingPresenter = FollowingPresenter()

    /**
     * Called once from onInitListener. bindLifecycle ties the subscription to this activity's
     * lifecycle, and errors are only printed. Only the login-end and logout events get through the
     * filter.
     */
    @SuppressLint("CheckResult")
    private fun bindRxBusEvent(){
        // "1019": user info request finished, "1020": logged out
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
            .filter { it.event == EventConstant.MSG_LOGIN_END || it.event == EventConstant.MSG_LOGIN_LOGOUT }
            .compose(bindLifecycle())
            .subscribe({
                when(it.event){
                    EventConstant.MSG_LOGIN_END -> {
                        // Assumes the login-end payload is a Boolean; any other payload type makes
                        // this cast throw.
                        onEndRequestUserInfo(it.data as Boolean)
                    }
                    EventConstant.MSG_LOGIN_LOGOUT -> {
                        onLogOut()
                    }
                }
            }) {
                it.printStackTrace()
            }
    }

    /**
     * Finds the holder by layout position, so a row that is off screen has no holder and is left
     * alone. The confirm dialog calls this with false, and the failure dialog calls it with the
     * reverse of the requested state.
     */
    internal fun fixViewHolderFollowerState(position: Int, isFollow: Boolean) {
        val viewHolder: RecyclerView.ViewHolder? = findViewById<RecyclerView>(R.id.rv_following).findViewHolderForLayoutPosition(position)
        if(viewHolder is FollowingHolder){
            viewHolder.clickFollow(isFollow)
        }
    }

    /**
     * Reloads only when the user info request succeeded; a destroyed activity is ignored.
     */
    private fun onEndRequestUserInfo(result: Boolean) {
        if(AssertUtil.activityDestroy(mContext)){
            return
        }
        if(result){
            mPresenter?.requestFollowing()
        }
    }

    private fun onLogOut() {
        if(AssertUtil.activityDestroy(mContext)){
            return
        }
        mPresenter?.clearFollowings()
    }

    /**
     * Also applies window styling and locks phones to portrait before the layout id is returned;
     * tablets keep free rotation.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun getLayoutId(): Int {
        WindowUtil.setSystemMenuTransparent(window, isBackText = true)
        if (!ScreenUtils.isPad()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return R.layout.activity_following
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // The "uid" extra is required, because the !! below throws if it is missing; open() always
        // supplies it.
        val uid = intent.getStringExtra("uid")
        mPresenter!!.setUid(uid!!)
        mPresenter!!.requestFollowing()
    }

    override fun onInitListener() {
        super.onInitListener()
        findViewById<View>(R.id.iv_close).setOnClickListener {
            finish()
        }
        mSrl?.setOnRefreshListener {
            mPresenter!!.requestFollowing()
        }

        // Retry button: hides itself and the tip icon, then shows the spinner and loading text.
        // requestFollowingSuccess later replaces this state.
        findViewById<View>(R.id.tv_btn).setOnClickListener {
            it.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                text = this@FollowingActivity.getString(R.string.cc_loading)
                visibility = View.VISIBLE
            }
            mPresenter!!.requestFollowing()
        }
        bindRxBusEvent()
    }

    override fun onInitView() {
        super.onInitView()
        // The adapter gets the presenter's own followings list, so the presenter changes that list
        // and notifyDataSetChanged redraws the rows.
        mAdapterFollowing = FollowingAdapter(this, mPresenter!!.followings)
        findViewById<RecyclerView>(R.id.rv_following).adapter = mAdapterFollowing
        findViewById<RecyclerView>(R.id.rv_following).layoutManager = LinearLayoutManager(mContext)
    }

    /**
     * Chooses the message. For example, result=true with isFollow=false gives cc_follow_cancel,
     * and any result=false gives cc_control_fail. A revert listener is attached only on failure.
     */
    override fun requestFollowerStateResult(result: Boolean, isFollow: Boolean, position: Int) {
        val resId: Int = if (result) {
            if (isFollow) {
                R.string.cc_follow_success
            } else {
                R.string.cc_follow_cancel
            }
        } else {
            R.string.cc_control_fail
        }
        CompleteDialog.open(mContext, result, resId, if (!result) object : CompleteDialog.OnCompleteDialogListener{
            override fun onDismiss(dismissed: Boolean) {
                // The row was already switched to isFollow before the request, so on failure it
                // goes back to !isFollow when the dialog is dismissed.
                fixViewHolderFollowerState(position, !isFollow)
            }
        } else null)
        if(result){
            // After a successful change, tells other screens to refresh user data; the payload is
            // an empty object.
            RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_REFRESH_USER_UP, Any()))
        }
    }

    /**
     * empty is read after the presenter has updated its list. ll_tip follows emptiness whatever
     * the result, while a failure with rows already shown leaves those rows as they are.
     */
    override fun requestFollowingSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        mSrl?.finishRefresh()
        val empty: Boolean = mPresenter!!.followings.isEmpty()
        findViewById<View>(R.id.c_loading).visibility = View.GONE
        findViewById<View>(R.id.ll_tip).visibility = if(empty) View.VISIBLE else View.GONE
        if(result){
            // The adapter is notified only on success, so a failed refresh keeps showing the old
            // rows.
            mAdapterFollowing!!.notifyDataSetChanged()
            findViewById<View>(R.id.tv_btn).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                visibility = if(empty) View.VISIBLE else View.GONE
                if(empty){
                    // An empty list shows a different text when viewing one's own followings.
                    text = this@FollowingActivity.getString(if(mPresenter!!.isMe()) R.string.cc_my_no_followed else R.string.cc_empty)
                }
            }
            if(empty){
                findViewById<AppCompatImageView>(R.id.iv_tip).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_no_follow)
                }
            }
        }else{
            // Only a failure with nothing to show offers the retry button. A repCode of -2 selects
            // the no-network text; any other code selects the generic failure text.
            if(empty){
                findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.VISIBLE
                findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                    visibility = View.VISIBLE
                    text = this@FollowingActivity.getString(if(repCode == -2) R.string.cc_not_net else R.string.cc_request_data_fail)
                }
                findViewById<AppCompatImageView>(R.id.iv_tip).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_request_fail)
                }
            }
        }

    }

    /**
     * Confirming flips the row to not-followed at once, then posts the unfollow. The bottom button
     * and dismissal add no extra action here.
     */
    internal fun showCancelWarnDialog(position: Int, uid: String) {
        DefaultTipDialog.open(mContext, object : DefaultTipDialog.OnDefaultTipDialogListener{
            override val title: String get() {
                return  mContext.getString(R.string.cc_cancel_follow)
            }

            override val content: String get() {
                return mContext.getString(R.string.cc_cancel_follow_tip)
            }

            override val icon: Int get() {
                return R.drawable.img_log_out_warning
            }

            override fun hasClose(): Boolean {
                return false
            }

            override val topButtonContent: String get() {
                return mContext.getString(R.string.cc_really)
            }

            override val bottomButtonContent: String get() {
                return mContext.getString(R.string.cc_cancel)
            }

            override fun onClickTopButton() {
                fixViewHolderFollowerState(position, false)
                mPresenter!!.postFollowState( false, uid, position)
            }
        })
    }

    /**
     * An inner class so it can reach mPresenter and the activity's context.
     */
    inner class FollowingHolder(
        private val onItemClickListener: OnItemClickListener<FollowingBean>,
        private val clickFollowListener: OnItemClickListener<FollowingBean>,
        group: ViewGroup, viewType: Int
    ) : BaseAdapter2.VHolder<FollowingBean>(group, viewType) {

        private val iv_head: AppCompatImageView = itemView.findViewById(R.id.iv_head)
        private val tv_name: AppCompatTextView = itemView.findViewById(R.id.tv_name)
        private val tv_content: AppCompatTextView = itemView.findViewById(R.id.tv_content)
        private val rl_follow: View = itemView.findViewById(R.id.rl_follow)
        private val view_active_bg: View = itemView.findViewById(R.id.view_active_bg)
        private val view_no_active_bg: View = itemView.findViewById(R.id.view_no_active_bg)
        private val iv_no_active_state: AppCompatImageView = itemView.findViewById(R.id.iv_no_active_state)
        private val iv_active_state: AppCompatImageView = itemView.findViewById(R.id.iv_active_state)

        /**
         * Final resting state: exactly one of the two background/icon pairs is visible and the
         * other is invisible, which keeps the row's layout size.
         */
        internal fun changeFollowState(isFollower: Boolean){
            view_no_active_bg.visibility = if(isFollower) View.INVISIBLE else View.VISIBLE
            iv_no_active_state.visibility = if(isFollower) View.INVISIBLE else View.VISIBLE
            view_active_bg.visibility = if(isFollower) View.VISIBLE else View.INVISIBLE
            iv_active_state.visibility = if(isFollower) View.VISIBLE else View.INVISIBLE
        }

        /**
         * Returns false without doing anything while the active background is still animating, so
         * rapid taps cannot stack transitions. All four views are made visible first so both pairs
         * show during the cross-fade.
         */
        fun clickFollow(isFollow: Boolean): Boolean{
            if(animationRunning(view_active_bg)){
                return false
            }
            view_no_active_bg.visibility = View.VISIBLE
            iv_no_active_state.visibility = View.VISIBLE
            view_active_bg.visibility = View.VISIBLE
            iv_active_state.visibility = View.VISIBLE

            // With isFollow=true the active background fades in, the inactive one fades out, the
            // inactive icon leaves downward and the active icon enters from the top; false plays
            // the reverse.
            view_active_bg.startAnimation(
                AnimationUtils.loadAnimation(
                    mContext,
                    if (isFollow) R.anim.alpha_enter_anim else R.anim.alpha_exit_anim
                )
            )

            view_no_active_bg.startAnimation(
                AnimationUtils.loadAnimation(
                    mContext,
                    if (isFollow) R.anim.alpha_exit_anim else R.anim.alpha_enter_anim
                )
            )
            iv_no_active_state.startAnimation(
                AnimationUtils.loadAnimation(
                    mContext,
                    if (isFollow) R.anim.exit_from_bottom else R.anim.enter_from_bottom
                )
            )
            val animation: Animation = AnimationUtils.loadAnimation(
                mContext,
                if (isFollow) R.anim.enter_from_top else R.anim.exit_to_top
            )
            // The final visibility is applied only when the active icon's animation ends; until
            // then all four views stay visible.
            animation.setAnimationListener(object : AnimationListenerImp{
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    changeFollowState(isFollow)
                }
            })
            iv_active_state.startAnimation(
                animation
            )
            return true
        }

        /**
         * Called on bind and on rebind; the follow state comes from the presenter, not from the
         * bean.
         */
        override fun dispatchData(t: FollowingBean) {
            GlideAppUtil.loadCircle(iv_head.context, NetConfig.getAvatarUrl(t.uid), iv_head, preload = R.drawable.ic_head_small)
            tv_name.text = (t.name)
            tv_content.text = if(TextUtils.isEmpty(t.bio)) iv_head.context.getString(R.string.cc_user_description_empty) else t.bio
            itemView.setOnClickListener {
                // adapterPosition is read when the tap happens, not when the row is bound.
                onItemClickListener.onClick(t, adapterPosition)
            }
            // The follow control is shown and wired only on one's own list; other lists keep it
            // invisible.
            rl_follow.visibility = if(mPresenter!!.isMe()) View.VISIBLE else View.INVISIBLE
            if(mPresenter!!.isMe()) {
                rl_follow.setOnClickListener {
                    clickFollowListener.onClick(t, adapterPosition)
                }
            }

            // A null presenter counts as not following.
            changeFollowState(mPresenter?.containsKey(t.uid) ?: false)
        }

    }

    companion object {

        /**
         * Builds the intent from the package name and class name and passes the uid that
         * onInitData requires.
         */
        fun open(context: Context, uid: String) {
            val intent = create(context.packageName, FollowingActivity::class.java.name)
            intent.putExtra("uid", uid)
            context.startActivity(intent)
        }
    }

}
