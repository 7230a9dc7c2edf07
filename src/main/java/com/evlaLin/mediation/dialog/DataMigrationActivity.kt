package com.evlaLin.mediation.dialog

import ad.show.SdkCore
import ad.callbacks.StringAppender
import ad.callbacks.StringWithSuffix
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.strategy.AdStrategyManager
import app.ads.LoginManager
import app.device.AppExecutor
import app.device.AppLogger
import app.device.DeviceIds
import app.device.MmkvStorage
import cn.thinkingdata.analytics.TDAnalytics
import strings.StringDecoder
import com.adjust.sdk.Adjust
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DataMigrationActivity : BaseActivity() {

    companion object {

        fun onAgreeClick(activity: DataMigrationActivity, view: View) {
            val application = SdkCore.application
            //数据迁移
            SdkCore.showLoadingDialog()
            val uuid = MmkvStorage.getString(StringDecoder.decode("", ""), "")
            val ssai = MmkvStorage.getString(StringDecoder.decode("", ""), "")
            val message = StringWithSuffix.build(
                "", "",
                StringAppender.append("", "", StringBuilder(), uuid),
                ssai
            )
            AppLogger.logDebugWithTag(AppLogger.tag, message)
            MmkvStorage.putString(StringDecoder.decode("", ""), ssai)
            DeviceIds.deviceId = ssai
            AdStrategyManager.lastFetchTime = 0L

            // 切换 TD 账号
            TDAnalytics.logout()
            val assi = DeviceIds.deviceId
            if (!TextUtils.isEmpty(assi)) {
                AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + assi)
                Adjust.addGlobalCallbackParameter(StringDecoder.decode("", ""), assi)
                TDAnalytics.login(assi)
            }

            // 登陆流程
            val loginState = LoginManager.loginState
            val uniqueId = mUniqueId
            CoroutineScope(Dispatchers.Main).launch {
                LoginManager.onLoginStart(uniqueId)
            }
            //延迟 1.5 秒通知回调
            AppExecutor.mainHandler.postDelayed({
                notifyTransferAndFinish(uuid, ssai, activity)
            }, 1500)
        }

        fun onLaterClick(activity: DataMigrationActivity, view: View) {
            //关闭弹窗
            LoginManager.restoreSession()
            activity.finish()
        }

        fun notifyTransferAndFinish(uuid: String, ssai: String, activity: DataMigrationActivity) {
            val application = SdkCore.application
            val listener: EvlaLinSdkListener? = SdkCore.listener
            listener?.onDataTransferCallBack(uuid, ssai)
            SdkCore.dismissLoadingDialog()
            val finishLog = StringDecoder.decode("", "")
            AppLogger.logDebugWithTag(AppLogger.tag, finishLog)
            activity.finish()
        }

        public var mUniqueId: String = ""
    }

    override fun getLayoutResId(): Int =
        R.layout.wsdk_activity_data_migration_layout


    override fun initView() {
        findViewById<TextView>(R.id.tv_agree).setOnClickListener { view ->
            onAgreeClick(
                this@DataMigrationActivity,
                view
            )
        }
        findViewById<TextView>(R.id.tv_later).setOnClickListener { view ->
            onLaterClick(
                this@DataMigrationActivity,
                view
            )
        }
    }


}
