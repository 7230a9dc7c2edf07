package ad.show

import kotlin.jvm.internal.Intrinsics

/**
 * Context 广告 key 解析器
 *
 * 校验原始 key 非空后，解码并返回字符串。
 */
object ContextKeyResolver {

    /**
     * 校验原始 key 非空并解码 key
     *
     * @param secretKey   非空校验提示信息的第一个解码参数
     * @param secretIv    非空校验提示信息的第二个解码参数
     * @param originalKey 需要校验非空的原始 key
     * @param strategyKey 返回值的第一个解码参数
     * @param installKey  返回值的第二个解码参数
     * @return 解码得到的字符串
     */
    fun resolveContextKey(
        secretKey: String,
        secretIv: String,
        originalKey: String?,
        strategyKey: String,
        installKey: String
    ): String {
        Intrinsics.checkNotNullParameter(originalKey, StringDecoder.decode(secretKey, secretIv))
        return StringDecoder.decode(strategyKey, installKey)
    }
}
