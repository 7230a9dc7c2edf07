/*
 * Shows the announcement text from AdStrategyManager. On close it increments a per-day counter
 * kept as a JSON DailyData blob in MmkvStorage, then finishes. The blob holds one date and a map
 * of counts. If the stored date is not today, the blob is replaced with an empty map before the
 * count is written. onNewIntent refreshes the text when an existing instance is reused.
 */
package com.evlaLin.mediation.dialog

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.strategy.AdStrategyManager
import app.device.MmkvStorage
import app.device.TimeFormatter
import strings.StringDecoder
import com.google.gson.Gson
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.bean.DailyData
import java.util.LinkedHashMap

class GameAnnouncementActivity : BaseActivity() {

    companion object {

        /**
         * 关闭弹窗
         */
        fun onCloseClick(activity: GameAnnouncementActivity, view: View) {
            val key = StringDecoder.decode("", "")
            // The count is read through getDailyCount but written into timesMap under key;
            // newTimes is that count plus one, so a value of 2 today becomes 3.
            val currentGameAnnouncementTimes =
                MmkvStorage.getDailyCount(StringDecoder.decode("", ""))
            // 次数递增
            val newTimes = currentGameAnnouncementTimes + 1
            val currentDateTime = TimeFormatter.nowDate()
            val dailyCountJson = MmkvStorage.dailyDataKey
            val dailyDataString: String =
                MmkvStorage.getString(dailyCountJson, "")
            var gameAnnouncementCount: DailyData? = null
            if (dailyDataString.isNotEmpty()) {
                gameAnnouncementCount = Gson().fromJson(dailyDataString, DailyData::class.java)
            }
            // If the stored date is yesterday, a fresh DailyData for today replaces it and every
            // other count in the map is dropped, leaving only this key.
            if (gameAnnouncementCount == null || gameAnnouncementCount.date != currentDateTime) {
                //今天不一致的未初始化
                gameAnnouncementCount = DailyData(currentDateTime, LinkedHashMap())
                // This write is overwritten by the write after the map update below.
                MmkvStorage.putString(
                    dailyCountJson,
                    Gson().toJson(gameAnnouncementCount)
                )
            }
            // Each close adds one, so repeated closes on the same day keep raising the count.
            gameAnnouncementCount.timesMap[key] = newTimes
            MmkvStorage
                .putString(dailyCountJson, Gson().toJson(gameAnnouncementCount))
            activity.finish()
        }
    }

    override fun getLayoutResId(): Int =
        R.layout.wsdk_activity_game_announcement_layout

    override fun initView() {
        findViewById<TextView>(R.id.tv_content).text =
            AdStrategyManager.announcementText
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { view ->
            onCloseClick(
                this@GameAnnouncementActivity,
                view
            )
        }
    }

    /**
     * A reused instance refreshes only the text; the close listener set in initView stays in
     * place.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        findViewById<TextView>(R.id.tv_content).text =
            AdStrategyManager.announcementText
    }


}
