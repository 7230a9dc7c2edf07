package strings

import kotlin.jvm.internal.Intrinsics

/**
 * The one helper behind the code's hidden strings (`StringDecoder.decode("", "")` and the other
 * names that callers import). It decodes nothing: [decode] hands its first argument back as it is.
 * The builder forms append that result (and their last argument) to the builder they are given;
 * these hand back the builder's string, [StringDecoder.Builder] the builder itself.
 */
object StringDecoder {
    @JvmStatic
    fun decode(data: String, decryptionKey: String): String = data

    // the same call under the names callers use
    fun s(a: String, b: String) = decode(a, b)
    fun d(a: String, b: String) = decode(a, b)
    fun lookup(a: String, b: String) = decode(a, b)
    fun decrypt(a: String, b: String) = decode(a, b)
    fun getString(a: String, b: String) = decode(a, b)
    fun parseJson(data: String, decryptionKey: String) = decode(data, decryptionKey)
    fun OooO00o(a: String, b: String) = decode(a, b)
    operator fun get(a: String, b: String) = decode(a, b)

    // a table of hidden names: gives the value back as its string
    fun nameFor(value: Any?) = value.toString()

    // nested names callers write: StringDecoder.StringPool.decode(...), OooO00o.OooO00o_2.OooO00o(...)
    @JvmField val StringDecoder = this
    @JvmField val StringPool = this
    val OooO00o_2 get() = this
    val Oooo0 get() = this

    // builder forms giving back a string
    fun finish(a: String, b: String, builder: StringBuilder) = builder.append(decode(a, b)).toString()
    fun finish(a: String, b: String, builder: StringBuilder, value: Any?) = Builder.append(a, b, builder, value).toString()
    @JvmStatic fun format(a: String, b: String, builder: StringBuilder) = finish(a, b, builder)
    fun format(a: String, b: String, builder: StringBuilder, value: Any?) = finish(a, b, builder, value)
    @JvmStatic fun buildString(a: String, b: String, builder: StringBuilder) = finish(a, b, builder)
    fun resolve(a: String, b: String, builder: StringBuilder) = finish(a, b, builder)
    fun resolve(a: String, b: String, builder: StringBuilder, value: Any?) = finish(a, b, builder, value)
    fun append(a: String, b: String, builder: StringBuilder) = finish(a, b, builder)
    fun append(a: String, b: String, builder: StringBuilder, value: Any?) = finish(a, b, builder, value)
    fun appendSuffix(a: String, b: String, builder: StringBuilder) = finish(a, b, builder)
    fun appendSuffix(a: String, b: String, builder: StringBuilder, value: Any?) = finish(a, b, builder, value)
    fun appendAndBuild(a: String, b: String, builder: StringBuilder) = finish(a, b, builder)
    fun buildMessage(a: String, b: String, builder: StringBuilder) = finish(a, b, builder)
    fun buildMessage(a: String, b: String, builder: StringBuilder, value: Any?) = finish(a, b, builder, value)
    fun OooO00o(a: String, b: String, builder: StringBuilder) = finish(a, b, builder)
    fun OooO00o(a: String, b: String, builder: StringBuilder, value: Any?) = finish(a, b, builder, value)
    fun appendDecoded(a: String, b: String, builder: StringBuilder, value: Any?) = finish(a, b, builder, value)
    fun build(a: String, b: String, builder: StringBuilder, value: Any?) = finish(a, b, builder, value)
    fun buildStringWith(a: String, b: String, builder: StringBuilder, value: Any?) = finish(a, b, builder, value)
    fun buildKey(a: String, b: String, builder: StringBuilder, value: Any?) = finish(a, b, builder, value)
    fun create(a: String, b: String, builder: StringBuilder, value: Any?) = finish(a, b, builder, value)
    fun buildInt(a: String, b: String, builder: StringBuilder, value: Any?) = finish(a, b, builder, value)
    fun buildWithInt(a: String, b: String, builder: StringBuilder, value: Any?) = finish(a, b, builder, value)
    fun concat(a: String, b: String, builder: StringBuilder, value: Any?) = finish(a, b, builder, value)

    // five-argument forms, as ad.show.ContextKeyResolver: value must not be null (message decode(a, b)),
    // then decode(c, d); decode hands its first argument back, so these are a and c
    fun log(a: String?, b: String, value: Any?, c: String, d: String?): String {
        Intrinsics.checkNotNullParameter(value, a)
        return c
    }
    fun logEvent(a: String?, b: String, value: Any?, c: String, d: String?) = log(a, b, value, c, d)
    fun logAdRevenue(a: String?, b: String, value: Any?, c: String, d: String?) = log(a, b, value, c, d)
    fun concat(a: String?, b: String, value: Any?, c: String, d: String?) = log(a, b, value, c, d)
    fun format(a: String?, b: String, value: Any?, c: String, d: String?) = log(a, b, value, c, d)
    fun buildStringWith(a: String?, b: String, value: Any?, c: String, d: String?) = log(a, b, value, c, d)
    fun track(a: String?, b: String, value: Any?, c: String, d: String?) = log(a, b, value, c, d)
    fun logAdEvent(a: String?, b: String, value: Any?, c: String, d: String?) = log(a, b, value, c, d)
    fun reportFailure(a: String?, b: String, value: Any?, c: String, d: String?) = log(a, b, value, c, d)
    fun trackPurchase(a: String?, b: String, value: Any?, c: String, d: String?) = log(a, b, value, c, d)

    /** Builder forms giving back the builder. */
    object Builder {
        fun append(a: String, b: String, builder: StringBuilder, value: Any?): StringBuilder =
            builder.append(decode(a, b)).append(value)
        fun start(a: String, b: String, builder: StringBuilder, value: Any?) = append(a, b, builder, value)
        fun begin(a: String, b: String, builder: StringBuilder, value: Any?) = append(a, b, builder, value)
        fun appendInt(a: String, b: String, builder: StringBuilder, value: Any?) = append(a, b, builder, value)
        fun appendIntTo(a: String, b: String, builder: StringBuilder, value: Any?) = append(a, b, builder, value)
        fun appendNumber(a: String, b: String, builder: StringBuilder, value: Any?) = append(a, b, builder, value)
        fun appendValue(a: String, b: String, builder: StringBuilder, value: Any?) = append(a, b, builder, value)
        fun appendDecoded(a: String, b: String, builder: StringBuilder, value: Any?) = append(a, b, builder, value)
        fun appendResolved(a: String, b: String, builder: StringBuilder, value: Any?) = append(a, b, builder, value)
        fun format(a: String, b: String, builder: StringBuilder, value: Any?) = append(a, b, builder, value)
        fun resolve(a: String, b: String, builder: StringBuilder, value: Any?) = append(a, b, builder, value)
        fun OooO00o(a: String, b: String, builder: StringBuilder, value: Any?) = append(a, b, builder, value)
        // the three-argument form ends the string
        fun format(a: String, b: String, builder: StringBuilder) = finish(a, b, builder)
    }
}
