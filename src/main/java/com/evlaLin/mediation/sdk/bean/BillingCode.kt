/*
 * Defines integer billing result codes, grouped by their leading digits, and maps most of them to
 * message text from StringDecoder. Callers pass a code to getMessageByCode, which reads the
 * private map and falls back to a separately decoded default when the code has no entry.
 */
package com.evlaLin.mediation.sdk.bean

import strings.StringDecoder

internal object BillingCode {
    /**
     * This generic error takes the 190000 slot, between the 180000 developer error and the 200000
     * already-owned code.
     */
    const val CODE_ERROR = 190000

    const val CODE_PRODUCT_NOT_EXIST = 120000

    const val CODE_CLIENT_NOT_READY = 100000

    /**
     * Consume errors share the 1300xx range, 130001 through 130010, and each one has its own map
     * entry.
     */
    const val CODE_CONSUME_ERROR1 = 130001

    const val CODE_CONSUME_ERROR2 = 130002

    const val CODE_CONSUME_ERROR3 = 130003

    const val CODE_CONSUME_ERROR4 = 130004

    const val CODE_CONSUME_ERROR5 = 130005

    const val CODE_CONSUME_ERROR6 = 130006

    const val CODE_CONSUME_ERROR7 = 130007

    const val CODE_CONSUME_ERROR8 = 130008

    const val CODE_CONSUME_ERROR9 = 130009

    const val CODE_CONSUME_ERROR10 = 130010

    const val CODE_USER_CANCELED = 140000

    const val CODE_SERVICE_UNAVAILABLE = 150000

    const val CODE_BILLING_UNAVAILABLE = 160000

    const val CODE_ITEM_UNAVAILABLE = 170000

    const val CODE_DEVELOPER_ERROR = 180000

    const val CODE_ITEM_ALREADY_OWNED = 200000

    /**
     * Platform errors use the 2200xx range, 220001 through 220007, and each one is mapped
     * individually.
     */
    const val CODE_PLATFORM_ERROR1 = 220001

    const val CODE_PLATFORM_ERROR2 = 220002

    const val CODE_PLATFORM_ERROR3 = 220003

    const val CODE_PLATFORM_ERROR4 = 220004

    const val CODE_PLATFORM_ERROR5 = 220005

    const val CODE_PLATFORM_ERROR6 = 220006

    const val CODE_PLATFORM_ERROR7 = 220007

    const val CODE_NETWORK_ERROR = 230000

    const val CODE_FEATURE_NOT_SUPPORTED = 240000

    /**
     * This code is listed last but numbered 110000, which places it between client-not-ready and
     * product-not-exist.
     */
    const val CODE_CLIENT_DISCONNECTED = 110000


    // Acknowledgement error codes; these have no entry in the message map
    const val CODE_PROPS_ACK_ERROR1 = 500001

    const val CODE_PROPS_ACK_ERROR2 = 500002

    const val CODE_PROPS_ACK_ERROR3 = 500003

    const val CODE_PROPS_ACK_ERROR4 = 500004

    const val CODE_PROPS_ACK_ERROR5 = 500005

    const val CODE_PROPS_ACK_ERROR6 = 500006

    const val CODE_PROPS_ACK_ERROR7 = 500007

    /**
     * The map is built once, when a non-const member is first touched. Const codes are inlined at
     * call sites and do not trigger it. Every key must differ, because mapOf keeps only the last
     * value for a repeated key.
     */
    private val messageMap: Map<Int, String> = mapOf(
        CODE_CONSUME_ERROR1 to StringDecoder.decode("", ""),
        CODE_CONSUME_ERROR2 to StringDecoder.decode("", ""),
        CODE_CONSUME_ERROR3 to StringDecoder.decode("", ""),
        CODE_CONSUME_ERROR4 to StringDecoder.decode("", ""),
        CODE_CONSUME_ERROR5 to StringDecoder.decode("", ""),
        CODE_CONSUME_ERROR6 to StringDecoder.decode("", ""),
        CODE_CONSUME_ERROR7 to StringDecoder.decode("", ""),
        CODE_CONSUME_ERROR8 to StringDecoder.decode("", ""),
        CODE_CONSUME_ERROR9 to "",
        CODE_CONSUME_ERROR10 to StringDecoder.decode("", ""),
        CODE_CLIENT_NOT_READY to StringDecoder.decode("", ""),
        CODE_CLIENT_DISCONNECTED to StringDecoder.decode("", ""),
        CODE_PRODUCT_NOT_EXIST to StringDecoder.decode("", ""),
        CODE_USER_CANCELED to StringDecoder.decode("", ""),
        CODE_SERVICE_UNAVAILABLE to StringDecoder.decode("", ""),
        CODE_BILLING_UNAVAILABLE to StringDecoder.decode("", ""),
        CODE_ITEM_UNAVAILABLE to StringDecoder.decode("", ""),
        CODE_DEVELOPER_ERROR to StringDecoder.decode("", ""),
        CODE_ERROR to StringDecoder.decode("", ""),
        CODE_ITEM_ALREADY_OWNED to StringDecoder.decode("", ""),
        CODE_PLATFORM_ERROR1 to StringDecoder.decode("", ""),
        CODE_PLATFORM_ERROR2 to StringDecoder.decode("", ""),
        CODE_PLATFORM_ERROR3 to StringDecoder.decode("", ""),
        CODE_PLATFORM_ERROR4 to StringDecoder.decode("", ""),
        CODE_PLATFORM_ERROR5 to StringDecoder.decode("", ""),
        CODE_PLATFORM_ERROR6 to StringDecoder.decode("", ""),
        CODE_PLATFORM_ERROR7 to StringDecoder.decode("", ""),
        CODE_NETWORK_ERROR to StringDecoder.decode("", ""),
        CODE_FEATURE_NOT_SUPPORTED to StringDecoder.decode("", ""),
    )

    /**
     * A code with no entry, such as 500001, gets the fallback text, which is decoded again on
     * every miss.
     */
    fun getMessageByCode(code: Int): String {
        return messageMap[code] ?: StringDecoder.decode("", "")
    }
}
