package ad.show

import android.app.Activity
import kotlin.jvm.internal.Intrinsics

/**
 * Activity 广告 key 解析器
 *
 * 校验 Activity 非空后，解码并返回字符串。
 */
object ActivityKeyResolver {

    /**
     * 校验 Activity 非空并解码 key
     *
     * @param secretKey   非空校验提示信息的第一个解码参数
     * @param secretIv    非空校验提示信息的第二个解码参数
     * @param mActivity   需要校验非空的 Activity
     * @param strategyKey 返回值的第一个解码参数
     * @param activityKey 返回值的第二个解码参数
     * @return 解码得到的字符串
     */
    fun resolveActivityKey(
        secretKey: String,
        secretIv: String,
        mActivity: Activity?,
        strategyKey: String,
        activityKey: String
    ): String {
        Intrinsics.checkNotNullParameter(mActivity, StringDecoder.decode(secretKey, secretIv))
        return StringDecoder.decode(strategyKey, activityKey)
    }
}
