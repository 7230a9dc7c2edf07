/*
 * Handles Firebase Cloud Messaging callbacks. For an incoming message it reports the data payload
 * to the ThinkingTracker analytics SDK. If the message also has a notification part, it posts a
 * system notification that can reopen the app through SdkCore.pushIntent. A token refresh is
 * logged and passed to LoginGate.startGuarded. The one data value read at the start is reused as a
 * user property, an event property and an intent extra, so all three carry the same id.
 */
package com.evlaLin.mediation.firebase

import strings.StringDecoder
import ad.show.SdkCore
import auth.session.LoginGate
import app.util.ThinkingTracker
import app.device.AppLogger

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evlaLin.mediation.R

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {


    // 接收消息
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + remoteMessage.from)
        // The value falls back to an empty string when the key is absent. That skips the
        // user-property append below, but the tracking event is still sent with an empty value.
        val notificationId = remoteMessage.data.getOrDefault(StringDecoder.decode("", ""), "")
        // 检查消息是否包含数据负载
        if (remoteMessage.data.isNotEmpty()) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + remoteMessage.data)

            if (notificationId.isNotEmpty()) {
              try {
                    // 安全处理JsonArray序列化
                    val userProperty = JSONObject().apply {
                        // The id is wrapped in a one-element JSON array, and that array is the
                        // property value passed to the unique-append call.
                        put(
                            StringDecoder.decode("", ""), JSONArray().apply {
                                listOf(notificationId).forEach { value ->
                                    put(value)
                                }
                            }
                        )
                    }
                    // getSdk can return null, and then the append is skipped; nothing is cached or
                    // retried here.
                    ThinkingTracker.getSdk()?.user_uniqAppend(userProperty)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // This runs for every non-empty data payload, even when the id is empty.
            try {
                val trackProperty = JSONObject().apply {
                    put(StringDecoder.decode("", ""), notificationId)
                }
                ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), trackProperty)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // 处理通知载荷
        remoteMessage.notification?.let {
            // 构建通知
            val channelId = getString(R.string.default_notification_channel_id)
            // 使用系统默认通知铃声
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) // 获取系统默认通知铃声 URI

            // Title and body come straight from the notification payload, and auto-cancel removes
            // the notification once it is tapped.
            val notificationBuilder =
                NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_launcher) // 小图标（必须）
                    .setContentTitle(it.title) // 标题
                    .setContentText(it.body) // 内容
                    .setAutoCancel(true) // 点击后自动解散
                    .setSound(defaultSoundUri) // 设置通知铃声

            // 为通知添加 action，拉起 App
            SdkCore.pushIntent?.let { intent ->
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // The same id goes into the launch intent, so the activity opened from the
                // notification receives it as an extra.
                intent.putExtra(StringDecoder.decode("", ""), notificationId)
                // Request code 0 and FLAG_UPDATE_CURRENT mean an existing matching PendingIntent
                // has its extras replaced, so the latest id wins. FLAG_IMMUTABLE keeps the
                // receiver from altering the intent.
                val pendingIntent =
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                notificationBuilder.setContentIntent(pendingIntent)
            }

            // 获取通知管理器
            val notificationManager =
                getSystemService(StringDecoder.decode("", "")) as NotificationManager // 强制转换为 NotificationManager 类型

            // 创建通知通道
            val channel =
                NotificationChannel(channelId, StringDecoder.decode("", ""), NotificationManager.IMPORTANCE_DEFAULT) // 创建通知通道对象
            // Creating a channel whose id already exists only updates its name, so repeating this
            // on every message keeps a single channel. Every notification is posted with id 0, so
            // a newer one replaces the one still shown.
            notificationManager.createNotificationChannel(channel) // 使用通知管理器创建通知通道

            // 显示通知
            notificationManager.notify(0, notificationBuilder.build()) // 发送通知
        }
    }

    // 监听 token 刷新
    override fun onNewToken(token: String) {
        // This runs on each token refresh, and every new token is handed to LoginGate.
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + token)

        // 注册 token
        LoginGate.startGuarded(token)
    }

}
