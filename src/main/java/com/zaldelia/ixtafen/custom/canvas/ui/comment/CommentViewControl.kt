/*
 * Drives a comment panel for one work: a comment list, a horizontal emoji strip and an input field
 * for new comments or replies. setPid must be called before requestWorkDetails, which fetches the
 * work, sorts its comments newest first into mList and updates the list and its empty or error
 * views. Sending checks login, strips the reply prefix, applies a one-minute throttle and runs
 * ContentUtil.checkDirty before NetControl.postComment; a CompleteDialog reports the result and
 * reloads on success. The reply target fields are shared by the "more" dialog, the text watcher
 * and the send path, and every request's Disposable is kept until destroy.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.comment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.MainApplication
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.EmojiBean
import com.zaldelia.ixtafen.custom.canvas.model.ResponseBean
import com.zaldelia.ixtafen.custom.canvas.model.WorkCommentsBean
import com.zaldelia.ixtafen.custom.canvas.model.WorkDetailsBean
import com.zaldelia.ixtafen.custom.canvas.net.service.getCloudApi
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginDialog
import com.zaldelia.ixtafen.custom.canvas.ui.personal.HomePageActivity
import com.zaldelia.ixtafen.custom.canvas.ui.report.Report
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.OnCompleteControl
import com.zaldelia.ixtafen.custom.canvas.ui.util.Tip
import com.zaldelia.ixtafen.custom.canvas.util.ContentUtil
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.NetControl
import com.zaldelia.ixtafen.custom.canvas.util.NetUtil
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.ixtafen.custom.canvas.util.getDisplayTime
import com.zaldelia.ixtafen.custom.canvas.util.getUserHeadGlideUrl
import com.zaldelia.ixtafen.custom.canvas.util.getUserName
import com.zaldelia.ixtafen.custom.canvas.util.getUserUid
import com.zaldelia.rxlife.helper.RxHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.disposables.Disposable
import kotlin.math.abs

/**
 * mContext is used for navigation, dialogs and colors, and layoutView is the root in which every
 * view is looked up. mListener only receives close clicks.
 */
class CommentViewControl(
    private val mContext:Context,
    private val layoutView:View,
    private val mListener:CommentViewListener
) {

    /**
     * 评论相关变量start
     */
    /**作品信息*/
    private var mWorkDetailsBean :WorkDetailsBean? = null
    /**回复谁*/
    private var mReplyName :String? = null
    /**回复谁 的uid*/
    private var mReplyUid:String? = null
    //评论id
    private var mReplyCid:String? = null
    /**
     * Lazy, so the lookup in layoutView happens on first use in initView rather than during
     * construction.
     */
    private val rv: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv)
    }
    private val rvEmoji: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv_emoji)
    }
    /**
     * Grows with each request made by this controller and is emptied only by destroy.
     */
    private val mDisposables: MutableList<Disposable> = ArrayList()
    /**
     * 当前作品id
     */
    private var mPid :String = ""
    /**
     * Backing list shared with mAdapter; it is replaced on a successful reload and shrunk by
     * deleteComment.
     */
    private val mList: MutableList<WorkCommentsBean> = ArrayList()
    /**
     * 上一次发表评论的时间，避免短时间多次发表评论
     */
    private var mLastSendTime:Long = 0
    /**
     * Assigned in initView; the non-null assertion in requestWorkDetailsResult relies on that
     * having run.
     */
    private var mAdapter: BaseAdapter2<WorkCommentsBean>? = null

    /**
     * 评论表情
     */
    private var mAdapterEmoji: BaseAdapter2<EmojiBean>? = null
    private val mLoginControl by lazy {
        LoginControl(mContext)
    }
    /**
     * 输入框
     */
    private val mEtMsg:AppCompatEditText by lazy {
        findViewById<AppCompatEditText>(R.id.et)
    }

    /**
     * Holds the most recent waiting dialog; deleteResult and postCommentResult finish whichever
     * one is current.
     */
    private var mOnCompleteControl:OnCompleteControl? = null
    /**
     * 评论相关变量end
     */

    init {
        // Kotlin runs property initializers and init blocks in declaration order, so this block
        // must stay below mList, mDisposables and the other fields that initView and initListener
        // touch.
        initView()
        initListener()
    }

    private fun initView(){
        // Each comment row routes "more" to showCommentDialog, and routes reply-name, row and
        // avatar taps to the author's home page.
        mAdapter = object : BaseAdapter2<WorkCommentsBean>(mList) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder<WorkCommentsBean> {
                return CommentHolder(object :OnCommentClickListener{
                    override fun onClickMore(
                        t: WorkCommentsBean,
                        position: Int,
                        clickView:View
                    ) {
                        showCommentDialog(t,position,clickView)
                    }

                    override fun onClickReplyUser(
                        t: WorkCommentsBean,
                        replyName: String,
                        replyUid: String
                    ) {
                        // Taps on the current user's own uid are ignored, so the user's own home
                        // page is never opened from here.
                        if (replyUid != getUserUid()){
                            HomePageActivity.open(mContext, replyUid)
                        }
                    }

                    override fun onClickItem(t: WorkCommentsBean, position: Int) {
                        if (t.uid != getUserUid()) {
                            HomePageActivity.open(mContext, t.uid)
                        }
                    }

                    override fun onClickInfo(t: WorkCommentsBean, position: Int) {
                        if (t.uid != getUserUid()) {
                            HomePageActivity.open(mContext, t.uid)
                        }
                    }
                }, parent, R.layout.item_comment)
            }

        }
        rv.adapter = mAdapter
        rv.layoutManager = LinearLayoutManager(layoutView.context)

        // Tapping an emoji appends its code to the end of the input without touching the reply
        // state.
        mAdapterEmoji = object : BaseAdapter2<EmojiBean>(
            ResConstant.emojiList) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder<EmojiBean> {
                return EmojiHolder(object :OnItemClickListener<EmojiBean>{
                    override fun onClick(t: EmojiBean, position: Int) {
                        addContentToEdit(false, t.code)
                    }
                }, parent, R.layout.item_emoji)
            }

        }
        rvEmoji.adapter = mAdapterEmoji
        rvEmoji.layoutManager = LinearLayoutManager(layoutView.context,RecyclerView.HORIZONTAL,false)
        mAdapterEmoji!!.notifyDataSetChanged()
    }

    private fun initListener(){
        // Both the close and the back icon report the same close event to the host.
        findViewById<View>(R.id.iv_close).setOnClickListener {
            mListener.onClickClose()
        }
        findViewById<View>(R.id.iv_break).setOnClickListener {
            mListener.onClickClose()
        }
        // Pull-to-refresh reloads, and requestWorkDetailsResult ends the refresh animation on both
        // success and failure.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            requestWorkDetails()
        }
        findViewById<View>(R.id.iv_send).setOnClickListener {
            clickSend()
        }
        // Retry button: it hides itself and the error image, then shows the loading indicator and
        // loading text before the request repeats.
        findViewById<View>(R.id.tv_btn).setOnClickListener{
            it.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            val tvTip = findViewById<AppCompatTextView>(R.id.tv_tip)
            tvTip.text = layoutView.context.getString(R.string.cc_loading)
            tvTip.visibility = View.VISIBLE
            requestWorkDetails()
        }
        ViewUtil.setEditTextMaxLine(mEtMsg)
        mEtMsg.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Decides only how the send button looks. It is grey when the text is blank once
            // spaces are removed, or when a reply is active and only its prefix plus spaces
            // remains. For example, the prefix followed by two spaces becomes "  " after
            // replaceFirst and counts as empty.
            override fun afterTextChanged(s: Editable?) {
                val content = s.toString()
                val replace = content.replace(" ", "")
                var setEmpty = TextUtils.isEmpty(replace)
                if(!setEmpty && !TextUtils.isEmpty(mReplyName)){
                    val replyPrefix = layoutView.context.getString(R.string.cc_reply_symbol,mReplyName)
                    val replaceReply = content.replaceFirst(replyPrefix,"")
                    setEmpty = TextUtils.isEmpty(replaceReply.replace(" ",""))
                }
                // Only the background changes; the button stays clickable, and clickSend repeats
                // its own emptiness checks.
                findViewById<AppCompatImageView>(R.id.iv_send).setBackgroundResource(
                    if (setEmpty)
                        R.drawable.bg_radius_b4b4b4 else R.drawable.bg_radius_ff9400)
                // Runs after each edit so the prefix coloring follows the current text.
                setFocusContent(content)
            }
        })
    }

    /**
     * @param isFocusReply 是否为回复评论（在回复评论的用户名前添加 回复xxx）
     * @param content 待添加的内容
     */
    private fun addContentToEdit(isFocusReply:Boolean,content: String){
        // For a reply the prefix goes in front of the existing text, separated by a space, so "hi"
        // with prefix P becomes "P hi". Emojis are appended with no separator.
        val addContent = if (isFocusReply) "$content ${mEtMsg.text}" else "${mEtMsg.text}$content"
        mEtMsg.setText(addContent)
        // Moves the cursor to the end, clamped so it never exceeds the length of the composed
        // string.
        var selection = mEtMsg.length()
        if (addContent.length < selection){
            selection = addContent.length
        }
        mEtMsg.setSelection(selection)
    }

    /**
     * 回复前缀高亮，其余内容为黑色
     */
    private fun setFocusContent(content: String) {
        // When a reply is active and the text still starts with its prefix, only the prefix range
        // is colored and the method returns. In every other case the whole text gets a black span.
        if (!TextUtils.isEmpty(mReplyName)) {
            val replyPrefix = layoutView.context.getString(R.string.cc_reply_symbol, mReplyName)
            if (content.startsWith(replyPrefix)) {
                val span = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FFA900))
                // SPAN_INCLUSIVE_INCLUSIVE makes characters inserted at either edge of the range
                // part of the span.
                mEtMsg.editableText.setSpan(span, 0, replyPrefix.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                return
            }
        }
        val span = ForegroundColorSpan(Color.BLACK)
        if (!mEtMsg.text.isNullOrEmpty()) {
            val editableText: Spannable = mEtMsg.editableText
            editableText.setSpan(span, 0, mEtMsg.text?.length ?: 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    /**
     * 判断是否登录
     */
    private fun checkWithLogin(): Boolean {
        // Returns true when logged in; otherwise it opens the login dialog and returns false, so
        // the caller aborts.
        if (mLoginControl.isLogin()) {
            return true
        }
        LoginDialog.show(mContext)
        return false
    }

    /**
     * 点击发送评论
     */
    private fun clickSend() {
        var content = mEtMsg.text.toString()
        if (!TextUtils.isEmpty(content)) {
            if (!checkWithLogin()){
                return
            }
            val name = getUserName()
            // Built even when mReplyName is null; isReplyContend below checks for null before the
            // prefix is used.
            val replyPrefix = layoutView.context.getString(R.string.cc_reply_symbol, mReplyName)
            // Counts as a reply only while the input still begins with the prefix. If the user
            // deleted the prefix, the text is posted as a plain comment with no reply uid or cid.
            val isReplyContend = mReplyName != null && content.startsWith(replyPrefix)
            if (isReplyContend){
                content = content.replaceFirst(replyPrefix,"")
            }
            // Input that is only the prefix or whitespace returns silently.
            if (TextUtils.isEmpty(content.trim())) {

                return
            }
            // mLastSendTime is set only after a successful post and starts at 0, so the first send
            // always passes. For example, a post 30,000 ms after the last success gives 30,000 <
            // 60,000 and shows the frequency tip.
            if (abs(System.currentTimeMillis() - mLastSendTime) < 60 * 1000) {
                Tip.showCommentFrequent(mContext)
                return
            }
            // Fixes the stripped text and the reply flag for the asynchronous callback, because
            // content is a var.
            val finalContent = content
            val finalIsReplyContend = isReplyContend
            // The first lambda receives the check's Disposable so destroy can cancel it. The post
            // goes ahead only when the callback reports true; otherwise the dirty tip is shown.
            ContentUtil.checkDirty(listOf(content),{
                mDisposables.add(it)
            }){dirty ->
                if (dirty) {
                    showWaitingDialog(true)
                    // The waiting dialog opens before the request so that postCommentResult has a
                    // control to finish.
                    postComment(
                        name,
                        finalContent,
                        if (finalIsReplyContend) mReplyUid else null,
                        if (finalIsReplyContend) mReplyCid else null
                    )
                } else {
                    Tip.showDirtyTip(mContext)
                }
            }
        }
    }

    /**
     * 点击更多显示弹窗（回复、删除、举报、）
     * 点击回复用户名，跳转至用户首页（回复时，判断该评论是否是自己）
     * 点击评论内容 跳转至用户首页（回复时，判断该评论是否是自己）
     * 点击头像，跳转至用户首页
     */
    inner class CommentHolder(val onItemClickListener: OnCommentClickListener,parent: ViewGroup, layoutId: Int) : BaseAdapter2.VHolder<WorkCommentsBean>(parent, layoutId) {
        private val iv_head:AppCompatImageView = itemView.findViewById(R.id.iv_head)
        private val tv_time:AppCompatTextView = itemView.findViewById(R.id.tv_time)
        val tv_content:AppCompatTextView  = itemView.findViewById(R.id.tv_content)
        private val iv_more:View = itemView.findViewById(R.id.iv_more)
        /**
         * Listeners are reassigned on every bind so that they capture the current item, and
         * adapterPosition is read when the click happens.
         */
        override fun dispatchData(t: WorkCommentsBean) {
            // The avatar URL is derived from the comment author's uid, with a small placeholder
            // head image.
            GlideAppUtil.loadCircle(
                mContext,
                getUserHeadGlideUrl(t.uid),
                iv_head,
                preload = R.drawable.ic_head_small

            )
            tv_time.text = getDisplayTime(mContext,t.createdAt)
            setContent(t.name,t.replyUserName,t.comment){
                //点击回复用户
                if (t.replyUid != null && t.replyUserName != null) {
                    // Fires only when the comment carries both a reply uid and a reply name.
                    onItemClickListener.onClickReplyUser(t, t.replyUserName!!, t.replyUid!!)
                }
            }
            // 更多
            iv_more.setOnClickListener {
                onItemClickListener.onClickMore(t,adapterPosition,it)
            }

            // 评论内容
            itemView.setOnClickListener {
                onItemClickListener.onClickItem(t,adapterPosition)
            }

            // 头像、用户名
            iv_head.setOnClickListener {
                onItemClickListener.onClickInfo(t,adapterPosition)
            }
        }

        /**
         * Builds "name:" followed by the optional reply prefix and then the comment. For a name
         * "Ann", a prefix of length p and a comment "ok", the name is styled over 0..3 (the colon
         * is excluded) and the prefix over 4..4+p.
         */
        private fun setContent(
            name:String,
            replyName:String?,
            comment:String,
            listener: (()->Unit)
        ){
            val spannableStringBuilder = SpannableStringBuilder()
            val userName = "$name:"
            spannableStringBuilder.append(userName)
            val replyContent = if (replyName != null) {
                val replyPrefix = tv_content.context.getString(R.string.cc_reply_symbol,replyName)
                spannableStringBuilder.append(replyPrefix)
                replyPrefix
            } else {
                null
            }
            spannableStringBuilder.append(comment)
            // 设置用户名颜色
            if (name.isNotEmpty()) {
                // A ClickableSpan with an empty onClick, used only to draw the name bold and black
                // with no underline.
                spannableStringBuilder.setSpan(object : ClickableSpan(){
                    override fun onClick(widget: View) {
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isFakeBoldText = true
                        ds.color = Color.BLACK
                        ds.isUnderlineText = false
                    }
                },0,name.length,0)
            }
            // 设置回复内容颜色
            if (replyContent != null && userName.length != userName.length + replyContent.length) {
                spannableStringBuilder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        listener()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        val c = ContextCompat.getColor(tv_content.context, R.color.color_FFA900)
                        ds.color = c
                        ds.isUnderlineText = false
                    }
                }, userName.length, userName.length + replyContent.length, 0)
            }
            // ClickableSpan only receives taps when the TextView uses a movement method such as
            // LinkMovementMethod.
            tv_content.movementMethod = LinkMovementMethod.getInstance()
            // The SPANNABLE buffer type keeps the builder's spans when the text is set.
            tv_content.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        }
    }

    inner class EmojiHolder(private val onItemClickListener: OnItemClickListener<EmojiBean>,parent: ViewGroup, layoutId: Int) : BaseAdapter2.VHolder<EmojiBean>(parent, layoutId) {
        private val tv = itemView.findViewById<AppCompatTextView>(R.id.tv)
        /**
         * Shows the emoji code itself as the cell text; a tap reports the item to the listener,
         * which appends it to the input.
         */
        override fun dispatchData(t: EmojiBean) {
            tv.text = t.code
            itemView.setOnClickListener {
                onItemClickListener.onClick(t,adapterPosition)
            }
        }
    }

    private fun showCommentDialog(
        t: WorkCommentsBean,
        position: Int,
        clickView:View
    ) {
        // CommentControl gets the tapped view plus the author's uid and the current user's uid;
        // its callbacks handle delete, reply and report.
        CommentControl.open(mContext,clickView,t.uid,getUserUid(),object : CommentControl.OnCommentControlListener{
            override fun onDeleteComment() {
                super.onDeleteComment()
                // The waiting dialog is created before the request so that deleteResult can finish
                // it.
                showWaitingDialog(false)
                deleteComment(mPid,t.cid,position)
            }

            @SuppressLint("SetTextI18n")
            override fun onReplyComment() {
                super.onReplyComment()
                // When switching reply target, the previous prefix is stripped from the start of
                // the input so that only one prefix remains. The new target's name, uid and cid
                // are then stored, and the new prefix is put in front.
                if (!TextUtils.isEmpty(mReplyName)) {
                    val content = mEtMsg.text.toString()
                    val replyPrefix = layoutView.context.getString(R.string.cc_reply_symbol,mReplyName)
                    if (content.startsWith(replyPrefix)) {
                        val setContent = content.replaceFirst(replyPrefix,"")
                        mEtMsg.setText(setContent)
                    }
                }
                mReplyName = t.name
                mReplyUid = t.uid
                mReplyCid = t.cid
                val focusReplyContent = layoutView.context.getString(R.string.cc_reply_symbol,mReplyName)
                addContentToEdit(true,focusReplyContent)
            }

            override fun onReportComment() {
                super.onReportComment()
                // Passes the comment's full identity and content, along with the current work id,
                // to the report flow.
                Report.comment(
                    mContext,
                    mPid,
                    t.cid,
                    t.uid,
                    t.name,
                    t.comment,
                    t.replyUserName,
                    t.createdAt
                )
            }
        })
    }

    /**
     * 等待弹窗
     * @param isPostComment 类型。true 评论，false 删除评论
     */
    private fun showWaitingDialog(isPostComment:Boolean){
        // Picks one set of three string resources for posting and another for deleting;
        // CompleteDialog uses them for its progress and result text.
        val tips = if (isPostComment){
            intArrayOf(R.string.cc_sending,R.string.cc_comment_finish,R.string.cc_comment_fail)
        } else {
            intArrayOf(R.string.cc_delete_ing,R.string.cc_deleted,R.string.cc_delete_fail)
        }
        mOnCompleteControl = CompleteDialog.open(
            layoutView.context,
            true,
            tips,
            true,
            object : CompleteDialog.OnCompleteDialogListener{
                // Only a successful dismissal clears the input, which greys the send button
                // through the watcher, and reloads the comments from the server.
                override fun onDismiss(result: Boolean) {
                    if (result) {
                        mEtMsg.setText("")
                        requestWorkDetails()
                    }
                }
            })
    }

    /**
     * 删除评论
     */
    fun deleteComment(pid: String,cid:String,position:Int){
        // On success the row is removed by the position captured when "more" was tapped.
        // requestWorkDetailsResult(true, 200) then refreshes the list and empty state at once,
        // before the dialog's dismissal triggers a full reload.
        NetControl.deleteComment(pid,cid,{result, _, _ ->
            if (result) {
                mList.removeAt(position)
                requestWorkDetailsResult(true, 200)
            }
            deleteResult(result)
        }){
            mDisposables.add(it)
        }
    }

    /**
     * Turns the waiting dialog into its success or failure state; nothing happens if no dialog has
     * been opened.
     */
    private fun deleteResult(result: Boolean) {
        if (result) {
            mOnCompleteControl?.finishComplete()

        } else {
            mOnCompleteControl?.finishFail()
        }
    }

    /**
     * 发表评论
     */
    private fun postComment(name: String, content: String, replyUid:String?,replyCid: String?){
        // The reply target is cleared only on success, so after a failure the same reply can be
        // sent again.
        NetControl.postComment(mPid,name,content,replyUid,replyCid,{ result,_, _ ->
            if (result) {
                mReplyUid = null
                mReplyName = null
                mReplyCid = null
            }
            postCommentResult(result)
        }){
            mDisposables.add(it)
        }
    }

    private fun postCommentResult(result: Boolean) {
        if (result) {
            // Recording the time only on success means failed attempts do not start the one-minute
            // throttle.
            mLastSendTime = System.currentTimeMillis()
            mOnCompleteControl?.finishComplete()
        } else {
            mOnCompleteControl?.finishFail()
        }
    }

    /**
     * The result type is inferred at each call site and is not checked against the real view class
     * here.
     */
    private fun <T : View> findViewById(@IdRes id:Int) :T{
        return layoutView.findViewById(id)
    }

    /**
     * Cancels every request still pending and empties the list, so later callbacks from those
     * requests do not run.
     */
    fun destroy(){
        for (disposable in mDisposables) {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
        mDisposables.clear()
    }

    /**
     *请求作品评论
     */
    fun requestWorkDetails() {
        // Uses mPid as it stands, which is an empty string until setPid is called.
        getCloudApi().getWorkDetails(mPid)
            .compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<ResponseBean<WorkDetailsBean>>() {
                override fun onSubscribe(disposable: Disposable) {
                    super.onSubscribe(disposable)
                    mDisposables.add(disposable)
                }

                override fun onNext(t: ResponseBean<WorkDetailsBean>) {
                    super.onNext(t)
                    // Only status 200 counts as success. A success without a comments list leaves
                    // mList as it was.
                    val success = t.status == 200
                    if (success) {
                        mWorkDetailsBean = t.result
                        val commentsList = mWorkDetailsBean?.comments
                        if (commentsList != null){
                            mList.clear()
                            // Sorts in descending createdAt order, so comments created at 5 and at
                            // 9 appear as 9 then 5.
                            mList.addAll(commentsList.sortedWith(Comparator { o1, o2 -> compareValues(o2.createdAt,o1.createdAt) }))
                        }
                    }
                    requestWorkDetailsResult(success, t.status)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    val isConnected = NetUtil.isConnected(MainApplication.appContext)
                    // -2 means no connection and -1 means any other error; only -2 changes the
                    // message shown in requestWorkDetailsResult.
                    val errCode = if (!isConnected) {
                        -2
                    } else {
                        -1
                    }
                    requestWorkDetailsResult(false, errCode)
                }
            })
    }

    /**
     * Always stops the refresh and hides the loading view; the tip container is visible only while
     * the list is empty. On success it redraws the list and, if empty, shows the no-comment text
     * and image. On failure the retry button and error text appear only when nothing is listed,
     * for example the no-network text for errCode -2; otherwise the old rows stay and no error is
     * shown.
     */
    private fun requestWorkDetailsResult(result: Boolean, errCode:Int){
        findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh()
        val isEmpty = mList.isEmpty()
        findViewById<View>(R.id.c_loading).visibility = View.GONE
        findViewById<View>(R.id.ll_tip).visibility = if (isEmpty) View.VISIBLE else View.GONE
        if (result){
            mAdapter!!.notifyDataSetChanged()
            // 列表错误等布局隐藏
            findViewById<View>(R.id.tv_btn).visibility = View.GONE
            val tvTip = findViewById<AppCompatTextView>(R.id.tv_tip)
            tvTip.visibility = if (isEmpty) View.VISIBLE else View.GONE
            if (isEmpty) {
                tvTip.text = layoutView.context.getString(R.string.cc_no_comment)
            }
            if (isEmpty) {
                val ivTip = findViewById<AppCompatImageView>(R.id.iv_tip)
                ivTip.visibility = View.VISIBLE
                ivTip.setImageResource(R.drawable.img_no_post)
            }
        } else {
            if (isEmpty){
                findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
                val tvTip = findViewById<AppCompatTextView>(R.id.tv_tip)
                tvTip.visibility = View.VISIBLE
                val tipRes = if (errCode == -2) R.string.cc_not_net else R.string.cc_request_data_fail
                tvTip.text = layoutView.context.getString(tipRes)
                val ivTip = findViewById<AppCompatImageView>(R.id.iv_tip)
                ivTip.visibility = View.VISIBLE
                ivTip.setImageResource(R.drawable.ic_request_fail)
            }
        }
    }

    /**
     * Only stores the id and does not reload; requestWorkDetails must be called afterwards.
     */
    fun setPid(pid: String) {
        mPid = pid
    }

    /**
     * Implemented by the host, which receives the close events from both the close icon and the
     * back icon.
     */
    interface CommentViewListener{
        fun onClickClose()
    }

    /**
     * Implemented inside initView; CommentHolder calls it with the bound item and the adapter
     * position at click time.
     */
    interface OnCommentClickListener{
        /**
         * 点击信息（头像、用户名）
         */
        fun onClickInfo(t: WorkCommentsBean, position:Int)

        /**
         * 点击评论item
         */
        fun onClickItem(t: WorkCommentsBean, position:Int)

        /**
         * 点击评论item的更多
         */
        fun onClickMore(t: WorkCommentsBean, position:Int,clickView:View)

        /**
         * 点击评论的用户回复
         */
        fun onClickReplyUser(t: WorkCommentsBean, replyName:String ,replyUid:String )
    }
}
