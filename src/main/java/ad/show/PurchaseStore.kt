/*
 * This callback receives the consent decision as a Boolean and passes it to LevelPlay metadata. It
 * then sets the Facebook data processing options and writes a marker string to the default
 * SharedPreferences. Last, it starts the SDK and records a boolean flag in KeyValueStore.
 */
package ad.show

import android.preference.PreferenceManager
import app.util.KeyValueStore
import app.device.AppLogger as Logs
import com.facebook.ads.AdSettings
import com.unity3d.mediation.LevelPlay
import com.evlaLin.mediation.sdk.bean.WCallback

/**
 * 隐私授权结果回调
 *
 * 根据用户是否同意，设置 LevelPlay 元数据和 Facebook 数据处理选项并保存到默认配置，
 * 然后通知初始化完成并记录标记。
 */
class PurchaseStore() : WCallback<Any?> {
    override fun onCall(p0: Any?) {
        // A null or non-Boolean argument throws here, before any setting is changed.
        val isConsentGiven = p0 as Boolean
        Logs.logDebug(StringDecoder.decode("", "") + isConsentGiven)

        LevelPlay.setMetaData(
            StringDecoder.decode("", ""),
            isConsentGiven.toString()
        )

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SdkCore.requireApplication())

        if (isConsentGiven) {
            // With consent given, an empty options array is passed, so no data processing option
            // is set.
            AdSettings.setDataProcessingOptions(arrayOf<String>())
            sharedPrefs.edit()
                .putString(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                ).apply()
        } else {

            val firstOption = StringDecoder.decode("", "")
            val secondOption = StringDecoder.decode("", "")

            val storedValue = KeyValueStore.getString(
                StringDecoder.decode("", ""),
                ""
            )

            // 按存储的值映射第三个选项
            val mappedOption = when (storedValue) {
                // Branches are tested in order, so if two decoded keys are equal, the first match
                // wins. An unmatched value falls through to the else option.
                StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                else -> StringDecoder.decode("", "")
            }

            // Without consent, the array holds the two fixed entries followed by the mapped one.
            AdSettings.setDataProcessingOptions(arrayOf(firstOption, secondOption, mappedOption))
            sharedPrefs.edit()
                .putString(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")).apply()
        }

        // On both paths the LevelPlay metadata and the Facebook options are already set before the
        // SDK is started, and the flag is written last.
        SdkCore.checkAndStartSdk(true)
        KeyValueStore.putBoolean(
            StringDecoder.decode("", ""),
            true
        )
    }

}
