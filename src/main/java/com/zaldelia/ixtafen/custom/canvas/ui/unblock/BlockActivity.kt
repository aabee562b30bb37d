/*
 * Shows a list of blocked users and lets each one be unblocked. BlockPresenter holds the blocks
 * and makes the requests. The activity asks it to load on start, on pull-to-refresh, on the retry
 * button and after a successful login event. The presenter answers through requestBlockSuccess,
 * which redraws the list and picks the list, empty or error state. Unblocking a row goes through
 * postBlockState, and its success comes back through requestBlockStateResult. A logout event makes
 * the presenter clear its blocks.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.unblock

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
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
import com.zaldelia.ixtafen.custom.canvas.model.BlockBean
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseActivity
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.ScreenUtils
import com.safedk.android.utils.Logger
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class BlockActivity : RxBaseActivity<BlockPresenter>(),BlockViewImpl {

    companion object{

        fun open(context: Context) {
            // create gets the package name and this class's name, and whatever Intent it returns
            // is passed on to startActivityChecked.
            create(context.packageName, BlockActivity::class.java.name).also {
                startActivityChecked(context, it)
            }
        }

        fun startActivityChecked(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent is dropped without error, so it never reaches startActivity.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    private var mAdapterBlock: BaseAdapter2<BlockBean>? = null
    /**
     * Looked up on first access, so it is only valid once the layout is set; it stays nullable and
     * callers use ?. so a missing view is skipped.
     */
    private val mSrl: SmartRefreshLayout? by lazy {
        findViewById(R.id.srl)
    }

    // "1019": user info request finished, "1020": user logged out
    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
            .filter { event ->
                event.event == EventConstant.MSG_LOGIN_END
                        || event.event == EventConstant.MSG_LOGIN_LOGOUT
            }
            .compose(bindLifecycle()).subscribe({
                when (it.event) {
                    EventConstant.MSG_LOGIN_END -> {
                        onEndRequestUserInfo(it.data as Boolean)
                    }
                    EventConstant.MSG_LOGIN_LOGOUT -> {
                        onLogOut()
                    }
                }
            }) { it.printStackTrace() }
    }

    private fun onEndRequestUserInfo(result: Boolean) {
        // Bus events can arrive after the screen is gone, so each handler first returns when
        // AssertUtil reports the activity destroyed.
        if (AssertUtil.activityDestroy(mContext)) {
            return
        }
        // Only a successful user-info load triggers a reload; a false result leaves the list and
        // tip views unchanged.
        if (result) {
            mPresenter?.requestUserUnBlock()
        }
    }

    private fun onLogOut() {
        if (AssertUtil.activityDestroy(mContext)) {
            return
        }
        mPresenter?.clearBlocks()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun getLayoutId(): Int {
        // Besides returning the layout, this makes the system bars transparent and locks phones to
        // portrait; devices ScreenUtils.isPad reports as tablets keep the default orientation.
        WindowUtil.setSystemMenuTransparent(window, isBackText = false)
        if (!ScreenUtils.isPad()) {
            requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        }
        return R.layout.activity_block
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // The first load starts here; mPresenter is assumed to exist, or the !! throws.
        mPresenter!!.requestUserUnBlock()
    }

    override fun onInitListener() {
        super.onInitListener()

        findViewById<View>(R.id.iv_close).setOnClickListener {
            finish()
        }

        mSrl?.setOnRefreshListener {
            mPresenter!!.requestUserUnBlock()
        }

        findViewById<AppCompatTextView>(R.id.tv_btn).setOnClickListener {
            // Retry swaps the error state for a loading state before requesting again;
            // requestBlockSuccess later hides c_loading and shows the list, the empty tip or the
            // error again.
            it.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                text = getString(R.string.cc_loading)
                visibility = View.VISIBLE
            }
            mPresenter!!.requestUserUnBlock()
        }

        bindRxBusEvent()
    }

    override fun onInitView() {
        super.onInitView()
        val blocks = mPresenter!!.blocks
        // The adapter is built from the presenter's blocks, and later updates only call
        // notifyDataSetChanged without passing a new list.
        mAdapterBlock = object : BaseAdapter2<BlockBean>(blocks) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter2.VHolder<BlockBean> {
                // The first listener handles taps on the whole row and is empty; the second is
                // wired to iv_delete.
                return BlockHolder(object : OnItemClickListener<BlockBean> {
                    override fun onClick(t: BlockBean, position: Int) {
                    }
                }, object : OnItemClickListener<BlockBean> {
                    override fun onClick(t: BlockBean, position: Int) {
                        // take the user off the block list
                        mPresenter?.postBlockState(t.uid, false, position)
                    }
                }, parent, R.layout.item_block)
            }
        }
        findViewById<RecyclerView>(R.id.rv_block).apply {
            adapter = mAdapterBlock
            layoutManager = LinearLayoutManager(mContext)
        }
    }

    /**
     * Only success is acted on, and isBlock and position are not used: instead of removing one
     * row, the whole screen is redrawn as a successful refresh. On failure nothing visible
     * changes.
     */
    override fun requestBlockStateResult(result: Boolean, isBlock: Boolean, position: Int) {
        if (result) {
            requestBlockSuccess(true, true, 0)
        }
    }

    /**
     * ll_tip follows emptiness whatever the result. With result false and rows already shown, only
     * the loading view and tip area are hidden, so the old rows stay. Example: result false,
     * repCode -2 and an empty list show the retry button, cc_not_net and ic_request_fail; repCode
     * 500 would show cc_request_data_fail instead.
     */
    override fun requestBlockSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        mSrl?.finishRefresh()
        val empty = mPresenter!!.blocks.isEmpty()
        findViewById<View>(R.id.c_loading).visibility = View.GONE
        findViewById<View>(R.id.ll_tip).visibility = if (empty) View.VISIBLE else View.GONE
        if (result) {
            // A full rebind, since no changed rows are named; mAdapterBlock must already be set by
            // onInitView or the !! throws.
            mAdapterBlock!!.notifyDataSetChanged()
            findViewById<View>(R.id.tv_btn).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                visibility = if (empty) View.VISIBLE else View.GONE
                if (empty) {
                    text = getString(R.string.cc_not_black_list)
                }
            }
            if (empty) {
                findViewById<AppCompatImageView>(R.id.iv_tip).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_no_follow)
                }
            }
        } else {
            if (empty) {
                findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                    visibility = View.VISIBLE
                    text = getString(
                        if (repCode == -2) R.string.cc_not_net else R.string.cc_request_data_fail
                    )
                }
                findViewById<AppCompatImageView>(R.id.iv_tip).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_request_fail)
                }
            }
        }
    }

    override fun createPresenter(): BlockPresenter {
        return BlockPresenter()
    }

    /**
     * Binds one BlockBean to a row and forwards row taps and iv_delete taps to the two listeners.
     */
    inner class BlockHolder(
        private val onItemClickListener: OnItemClickListener<BlockBean>,
        private val cancelListener: OnItemClickListener<BlockBean>,
        group: ViewGroup, @LayoutRes layoutId: Int) : BaseAdapter2.VHolder<BlockBean>(group, layoutId) {

        private val iv_head: AppCompatImageView = itemView.findViewById(R.id.iv_head)
        private val tv_name: AppCompatTextView = itemView.findViewById(R.id.tv_name)
        private val tv_content: AppCompatTextView = itemView.findViewById(R.id.tv_content)

        private val iv_delete: View = itemView.findViewById(R.id.iv_delete)

        override fun dispatchData(t: BlockBean) {
            iv_head.context.run {
                // The avatar URL is built from the uid and loaded as a circle, with ic_head_small
                // shown until it arrives.
                GlideAppUtil.loadCircle(this, NetConfig.getAvatarUrl(t.uid), iv_head, preload = R.drawable.ic_head_small)
            }
            tv_name.text = t.name
            // TextUtils.isEmpty treats both null and "" as empty, so either one shows the
            // placeholder description.
            tv_content.text = if (TextUtils.isEmpty(t.bio))
                iv_head.context.getString(R.string.cc_user_description_empty) else t.bio

            itemView.setOnClickListener {
                // adapterPosition is read at click time, not at bind time, so it gives the row's
                // current position. The listeners are replaced on every bind, so a recycled view
                // always acts on the bean it currently shows.
                onItemClickListener.onClick(t, adapterPosition)
            }

            iv_delete.setOnClickListener {
                cancelListener.onClick(t, adapterPosition)
            }
        }
    }
}
