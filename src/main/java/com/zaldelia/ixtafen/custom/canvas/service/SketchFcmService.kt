/*
 * Handles incoming FCM data messages and new tokens. A message with a recognised type becomes a
 * MsgBean tagged with the current user's uid and is written to the message database. It may then
 * raise a system notification, depending on the per-category settings in SPConfig. Last, upMsgFlag
 * sets the unread flags and broadcasts MSG_NOTIFICATION on the main thread. New tokens are handed
 * to NetControl for upload.
 */
package com.zaldelia.ixtafen.custom.canvas.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.MsgSQLHelper
import com.zaldelia.ixtafen.custom.canvas.model.MsgBean
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import com.zaldelia.ixtafen.custom.canvas.util.NetControl
import com.zaldelia.ixtafen.custom.canvas.util.userUid
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.utils.LogUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.UUID

class SketchFcmService: FirebaseMessagingService() {

    companion object {

        /**
         * Extra placed on the notification's intent so MainActivity can tell it was opened from a
         * message.
         */
        const val INTENT_IS_MSG = "intent_msg"
        const val INTENT_KEN_TYPE = "service_type"

        /**
         * Keys read from the data payload of a remote message.
         */
        private const val MSG_KEY_TYPE = "type"
        private const val MSG_KEY_NAME = "name"
        private const val MSG_KEY_TARGET_UID = "targetUid"
        private const val MSG_KEY_TARGET_PID = "targetPid"
        private const val MSG_KEY_TARGET_CID = "targetCid"
        private const val MSG_KEY_IMAGE_ID = "imageId"
        private const val MSG_KEY_TARGET_COMMENT = "comment"
        private const val MSG_KEY_TIMESTAMP = "timestamp"
        private const val MSG_KEY_REASON = "reason"
        private const val MSG_KEY_INFO = "info"

    }

    private fun handleNow() {
        LogUtils.err("Short lived task is done.")
    }

    /**
     * Enqueues a single run of MyWorker through WorkManager.
     */
    private fun scheduleJob() {
        val work = OneTimeWorkRequest.Builder(MyWorker::class.java)
            .build()
        WorkManager.getInstance(this)
            .beginWith(work)
            .enqueue()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
        }

        // A message with no "type" key, or with a type outside the six listed in isValidType, is
        // dropped without being stored.
        remoteMessage.data[MSG_KEY_TYPE]?.let {
            if (isValidType(it)) {
                val msgBean = getMsgBean(it, remoteMessage.data)
                msgBean.loginUid = userUid
                MsgSQLHelper.getInstance().insertOrUpWork(msgBean)
                // The message is stored even when its notification is switched off, so it still
                // shows up in the in-app list.
                if (isNeedSendNotification(it)) {
                    val typeContent = getTypeContent(msgBean.name, it)
                    sendNotification(getString(R.string.cc_msg_lastly), typeContent)
                }
                upMsgFlag(it)
            }
        }
    }

    override fun onNewToken(token: String) {
        // Not tied to the service, which stops as soon as this returns: the upload must still
        // reach the server.
        NetControl.postFcmToken(token)
    }

    private fun isValidType(type: String): Boolean {
        return when(type) {
            "user_comment"
                    , "user_follow"
                    , "sys_report"
                    , "user_like"
                    , "user_star"
                ,"user_reply"
                    -> true
            else -> false
        }
    }

    /**
     * The sender's name is formatted into the text that becomes the notification body.
     */
    private fun getTypeContent(name: String?, type: String): String {
        return when(type) {
            "user_comment" -> getString(R.string.cc_msg_content_comment, name)
            "user_follow" -> getString(R.string.cc_msg_content_follow, name)
            "sys_report" -> getString(R.string.cc_msg_content_system, name)
            "user_like" -> getString(R.string.cc_msg_content_like, name)
            "user_star" -> getString(R.string.cc_msg_content_star, name)
            "user_reply" -> getString(R.string.cc_msg_content_reply, name)
            else -> getString(R.string.cc_msg_content_system, name)
        }
    }

    private fun isNeedSendNotification(type: String): Boolean {
        // Comments, follows and replies share the comment switch; user_star is a stored type but
        // never notifies.
        return when(type) {
            "user_comment"
                    , "user_follow"
                    , "user_reply"
                -> SPConfig.IS_OPEN_NOTICE_COMMENT.value
            "sys_report" -> SPConfig.IS_OPEN_NOTICE_SYSTEM.value
            "user_like" -> SPConfig.IS_OPEN_NOTICE_LIKE.value
            else -> false
        }
    }

    private fun upMsgFlag(type: String) {
        when(type) {
            "user_comment" -> SPConfig.HAS_COMMENT_NEW_MSG.value = true
            "user_follow" -> SPConfig.HAS_FOLLOW_NEW_MSG.value = true
            "sys_report" -> SPConfig.HAS_SYSTEM_NEW_MSG.value = true
            "user_like" -> SPConfig.HAS_LIKE_NEW_MSG.value = true
            "user_star" -> {
                // Stars set no flag and post no event.
                return
            }
            "user_reply" -> SPConfig.HAS_COMMENT_NEW_MSG.value = true
            else -> {
                return
            }
        }
        SPConfig.HAS_NEW_MSG_IN_MSG.value = true
        SPConfig.HAS_NEW_MSG.value = true
        // onMessageReceived runs on a background thread, so the RxBus event is posted through the
        // main looper.
        Handler(Looper.getMainLooper()).post {
            RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_NOTIFICATION, type))
        }
    }

    private fun getMsgBean(type: String, map: Map<String, String>): MsgBean {
        // Each message gets a new random key, so a repeated payload still yields a distinct
        // record.
        val key = UUID.randomUUID().toString()
        return MsgBean().apply {
            this.key = key
            this.type = type
            this.name = map[MSG_KEY_NAME]
            this.targetUid = map[MSG_KEY_TARGET_UID]
            this.targetPid = map[MSG_KEY_TARGET_PID]
            this.imageId = map[MSG_KEY_IMAGE_ID]
            this.targetCid = map[MSG_KEY_TARGET_CID]
            this.comment = map[MSG_KEY_TARGET_COMMENT]
            this.isRead = false
            // Unlike the other fields, timestamp is required: getValue throws if the key is
            // missing, and toLong throws if the value is not numeric.
            this.receiveTime = map.getValue(MSG_KEY_TIMESTAMP).toLong()
            this.reason = map[MSG_KEY_REASON]
            this.info = map[MSG_KEY_INFO]
        }
    }

    /**
     * Create and show a simple notification with the given title and message.
     */
    private fun sendNotification(title: String?, message: String?) {
        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP reuses an existing MainActivity and closes the activities above it, so
            // tapping does not stack another copy.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra(INTENT_KEN_TYPE, INTENT_IS_MSG)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and each call overwrites its extras. FLAG_IMMUTABLE is required from
        // Android 12 on.
        val pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val channelId = getString(R.string.cc_fcm_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.icon_launcher_sketchone)
        // An empty title or message is left unset rather than shown as blank.
        if (!TextUtils.isEmpty(title)) {
            notificationBuilder.setContentTitle(title)
        }
        if (!TextUtils.isEmpty(message)) {
            notificationBuilder.setContentText(message)
        }
        notificationBuilder
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not make a new one, so repeating this on
            // every message is harmless.
            val channel = NotificationChannel(channelId,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 makes each notification replace the previous one, so only the latest
        // message is shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }
}
